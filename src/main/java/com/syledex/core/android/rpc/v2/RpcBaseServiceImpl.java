/*
 * Base for services that call the back end. Subclasses map a path to a URL, and each call passes
 * the reply text to a JsonResponseHandler whose parsed result is returned. Queries go through
 * call, which may answer from a per-service cache file instead of the network, depending on the
 * strategy and the helper's online mode. Posts always go to the network and are never cached.
 * Cache files live under rpc/ plus the class's simple name in the context's cache directory, and
 * each one starts with its write time.
 */
package com.syledex.core.android.rpc.v2;

import android.content.Context;

import com.syledex.core.android.lang.KaKaApplicationHelper;
import com.syledex.core.android.lang.entity.IntegerEntity;
import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.rpc.DefaultRemoteServiceCall;
import com.syledex.core.android.rpc.JsonResponseHandler;
import com.syledex.core.android.rpc.RemoteServerException;
import com.syledex.core.android.rpc.RemoteServiceCall;
import com.syledex.core.android.rpc.RpcException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * RPC 服务基类：同步调用服务端，应答交给 JsonResponseHandler 解析。查询的应答按
 * ReadCacheStrategy 缓存在应用缓存目录（每个服务类一个目录），有效期以分钟计。
 */
public abstract class RpcBaseServiceImpl {

	private static final String TAG = RpcBaseServiceImpl.class.getName();

	/** 未指定时查询缓存的有效期（分钟） */
	public static final int DEFAULT_CACHE_LIFETIME = 10;

	/**
	 * With READ_CACHE_ONLY_OFFLINE an online device always fetches, but it still writes the cache
	 * so the reply can be used while offline.
	 */
	public static enum ReadCacheStrategy {
		/** 有效期内先读缓存 */
		READ_CACHE_FIRST,
		/** 只在离线时读缓存 */
		READ_CACHE_ONLY_OFFLINE
	}

	private final KaKaApplicationHelper applicationHelper;

	/**
	 * Protected and non-final, so a subclass can replace the transport.
	 */
	protected RemoteServiceCall remoteServiceCall = new DefaultRemoteServiceCall();

	protected RpcBaseServiceImpl(KaKaApplicationHelper applicationHelper) {
		this.applicationHelper = applicationHelper;
	}

	/** 服务端地址 */
	protected abstract String buildUrl(String path);

	/**
	 * Defaults to reading the cache only when offline, with the ten-minute lifetime.
	 */
	protected <T extends IntegerEntity> List<T> query(String path, Map<String, String> params,
			IntegerEntityJsonResponseHandler<T> handler) {
		return query(path, params, handler,
				ReadCacheStrategy.READ_CACHE_ONLY_OFFLINE, DEFAULT_CACHE_LIFETIME);
	}

	protected <T extends IntegerEntity> List<T> query(String path, Map<String, String> params,
			IntegerEntityJsonResponseHandler<T> handler,
			ReadCacheStrategy strategy, int cacheLifetime) {
		call(path, params, handler, strategy, cacheLifetime);
		// Returns whatever the handler parsed; this is null when the reply had no recordset.
		return handler.getParsedItems();
	}

	protected <T extends IntegerEntity> T getDetail(String path, Map<String, String> params,
			IntegerEntityJsonResponseHandler<T> handler) {
		call(path, params, handler, ReadCacheStrategy.READ_CACHE_ONLY_OFFLINE,
				DEFAULT_CACHE_LIFETIME);
		return handler.getParsedEntity();
	}

	protected <T extends IntegerEntity> T getDetailWithoutCache(String path,
			Map<String, String> params, IntegerEntityJsonResponseHandler<T> handler) {
		// A null strategy makes call skip both the cache read and the cache write.
		call(path, params, handler, null, 0);
		return handler.getParsedEntity();
	}

	protected void sendPostRequest(String path, Map<String, String> params,
			JsonResponseHandler handler) {
		handle(handler, remoteServiceCall.post(buildUrl(path), params));
	}

	protected void sendPostWithAttachment(String path,
			Map<String, String> params,
			Map<String, RemoteServiceCall.Attachment> attachments,
			JsonResponseHandler handler) {
		handle(handler, remoteServiceCall.post(buildUrl(path), params, attachments));
	}

	/** 删除本服务的缓存 */
	protected void deleteCurrentCache() {
		// Deletes only the files in this service's directory; the directory itself stays, and
		// nothing happens without a context.
		File dir = getCacheDir();
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private void call(String path, Map<String, String> params,
			JsonResponseHandler handler, ReadCacheStrategy strategy,
			int cacheLifetime) {
		String url = buildUrl(path);
		// The cache file is computed only for a non-null strategy; a null context also gives no
		// cache.
		File cache = strategy == null ? null : getCacheFile(url, params);
		// Example: READ_CACHE_ONLY_OFFLINE while online gives false, so the network is used even
		// when a fresh file exists.
		boolean readCache = strategy == ReadCacheStrategy.READ_CACHE_FIRST
				|| (strategy == ReadCacheStrategy.READ_CACHE_ONLY_OFFLINE && !applicationHelper
						.isOnlineMode());
		if (readCache && cache != null) {
			String content = readCache(cache, cacheLifetime);
			// A missing, expired or unreadable file gives null and falls through to the network.
			if (content != null) {
				handle(handler, content);
				return;
			}
		}
		String content = remoteServiceCall.get(url, params);
		// The reply is parsed before it is stored, so a reply that throws, a server exception
		// included, is never written to the cache.
		handle(handler, content);
		if (cache != null) {
			writeCache(cache, content);
		}
	}

	/**
	 * Runtime exceptions, RpcException among them, pass through unchanged; only checked
	 * exceptions, such as JSON parse errors, are wrapped in RemoteServerException.
	 */
	private void handle(JsonResponseHandler handler, String content) {
		try {
			handler.handleResponse(content);
		} catch (RpcException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RemoteServerException(e.getMessage(), e);
		}
	}

	private File getCacheDir() {
		Context context = applicationHelper.getContext();
		// A directory per class, so services neither share nor delete each other's files.
		return context == null ? null : new File(context.getCacheDir(), "rpc/"
				+ getClass().getSimpleName());
	}

	private File getCacheFile(String url, Map<String, String> params) {
		File dir = getCacheDir();
		if (dir == null) {
			return null;
		}
		dir.mkdirs();
		// TreeMap sorts the parameters, so the same pairs in any map order give the same key.
		// Example: the URL with {b=2, a=1} gives the key URL + "{a=1, b=2}". The file name is that
		// key's String hash in hex.
		String key = url + (params == null ? "" : new TreeMap<String, String>(params).toString());
		return new File(dir, Integer.toHexString(key.hashCode()));
	}

	/** 缓存文件第一行是写入时间（毫秒），其后是应答 */
	private String readCache(File cache, int cacheLifetime) {
		if (!cache.exists()) {
			return null;
		}
		try {
			byte[] data = new byte[(int) cache.length()];
			FileInputStream in = new FileInputStream(cache);
			try {
				int n = 0;
				while (n < data.length) {
					n += in.read(data, n, data.length - n);
				}
			} finally {
				in.close();
			}
			String text = new String(data, "UTF-8");
			int split = text.indexOf('\n');
			// The first line is the write time; a file with no newline makes substring throw,
			// which is caught below like any unreadable cache.
			long time = Long.parseLong(text.substring(0, split));
			// The lifetime in minutes becomes milliseconds through a long multiplier: the default
			// 10 gives 600000, and a file older than that is ignored.
			if (System.currentTimeMillis() - time > cacheLifetime * 60000L) {
				return null;
			}
			return text.substring(split + 1);
		} catch (Exception e) {
			LogUtils.d(TAG, e.getMessage(), e);
			return null;
		}
	}

	private void writeCache(File cache, String content) {
		try {
			FileOutputStream out = new FileOutputStream(cache);
			try {
				// The time, a newline, then the body, which is the layout readCache expects. Write
				// failures are only logged, so the fetched reply is still used.
				out.write((System.currentTimeMillis() + "\n" + content).getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			LogUtils.d(TAG, e.getMessage(), e);
		}
	}
}
