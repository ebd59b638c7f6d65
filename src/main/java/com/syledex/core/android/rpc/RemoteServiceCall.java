/*
 * Defines the synchronous calls a service makes: GET or POST with string form parameters, or a
 * multipart POST with file attachments, each returning the reply text.
 */
package com.syledex.core.android.rpc;

import java.io.File;
import java.util.Map;

/**
 * 远程服务调用：以表单参数访问服务端地址，返回应答文本
 */
public interface RemoteServiceCall {

	String get(String url, Map<String, String> params);

	String post(String url, Map<String, String> params);

	/**
	 * multipart 提交，每个附件一个文件域
	 */
	String post(String url, Map<String, String> params,
			Map<String, Attachment> attachments);

	/**
	 * 上传的文件
	 */
	public static class Attachment {

		private final File file;

		public Attachment(File file) {
			this.file = file;
		}

		public File getFile() {
			return file;
		}
	}
}
