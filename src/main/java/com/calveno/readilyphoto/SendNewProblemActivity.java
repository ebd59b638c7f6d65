/*
 * Collects a problem report (title, content, name, phone, location) and posts it to the server
 * along with an area chosen from a spinner, which is filled by a server request at start-up.
 * Photos come from the camera or from PhotoAlbumActivity. Each photo is compressed and uploaded as
 * soon as it arrives, and the URL the server returns goes into urlImages, which is joined with
 * semicolons on submit. imageUrls backs the photo grid and ends with an add-image placeholder
 * while flag is true. The placeholder is left off once four or more photos are attached. photoUri
 * carries the camera output path across the camera round trip.
 */
package com.calveno.readilyphoto;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.TravelApplicationHelper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calveno.readilyphoto.dialog.LoadingDialog;
import com.calveno.readilyphoto.dialog.SelectImageDialog;
import com.calveno.readilyphoto.modle.Area;
import com.calveno.readilyphoto.modle.BaseListModel;
import com.calveno.readilyphoto.modle.BaseModel;
import com.calveno.readilyphoto.photo_album.PhotoAlbumActivity;
import com.calveno.readilyphoto.utils.CommonUtil;
import com.calveno.readilyphoto.utils.CompressImage;
import com.calveno.readilyphoto.utils.ImageLoader;
import com.calveno.readilyphoto.utils.MyHttpClient;
import com.calveno.readilyphoto.utils.UrlConfig;
import com.calveno.readilyphoto.view.MyGridView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Is its own grid click listener, so onItemClick handles taps on both photo cells and the
 * add-image placeholder.
 */
public class SendNewProblemActivity extends Activity implements
		OnItemClickListener {
	// 存放机场名字
	String[] airportNames = null;
	// 获取当前选择的机场
	private String address = "";
	/**
	 * address and address_id start empty and are always set together. They first take the first
	 * airport when the area list loads, then each spinner selection, and are sent as area and
	 * areaid.
	 */
	private String address_id = "";
	// 存放机场ID
	private ArrayList<String> addId = new ArrayList<String>();

	private ArrayAdapter<String> spinnerAdapter;
	private Spinner mSpinner;

	/**
	 * Set to the latest created instance in onCreate and cleared when that instance is destroyed.
	 */
	public static SendNewProblemActivity instance = null;
	private TextView tv_title;
	private EditText et_title, et_content, et_phone, et_name, et_addr;
	private MyGridView gridViewImage;
	/**
	 * Placeholder entry for the add-image cell. It is kept as the last element of imageUrls while
	 * flag is true, and onItemClick treats it as the add button.
	 */
	private String upload = "drawable://" + R.drawable.add_image;
	private ImageAdapter imageAdapter;
	private LinearLayout ll_new_problem, ll_back;
	public ArrayList<String> imageUrls;

	private SelectImageDialog mDialog;
	private Button btn_send;

	/**
	 * True while the placeholder is in imageUrls. It turns false when the grid reaches four or
	 * more photos and back to true when a photo is removed.
	 */
	private boolean flag = true;
	private String url = "";
	/**
	 * Server URLs of uploaded photos. The delete action in onItemClick removes from this list at
	 * the same index as the grid cell, so it is expected to stay parallel to the photo entries of
	 * imageUrls.
	 */
	private ArrayList<String> urlImages = new ArrayList<>();
	/**
	 * Request codes; only the camera one is passed to startActivityForResult here.
	 */
	private final int PIC_FROM\uFF3FLOCALPHOTO = 0;
	private final int PIC_FROM_CAMERA = 1;

	private LoadingDialog waittingDialog;

	protected final TravelApplicationHelper helper = TravelApplicationHelper.getInstance();
	/**
	 * Output file of the pending camera capture. doHandlerPhoto sets it and onActivityResult reads
	 * it; it is saved in onSaveInstanceState because the activity may be recreated while the
	 * camera is in front.
	 */
	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_new_problem);
		// The static reference is public, so code outside this class can call public methods such
		// as setImageUrls on the live screen.
		instance = this;
		if (savedInstanceState != null) {
			// Restores the camera output path so a capture result that arrives after recreation
			// still finds its file.
			photoUri = savedInstanceState.getParcelable("photoUri");
		}

		// The image loader is initialised before initData builds the adapter, since every grid
		// cell loads through it.
		ImageLoader.init_imageLoader(this);
		// initView must run first, because initData sets the adapter on gridViewImage and on the
		// spinner that initView looks up.
		initView();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static field only if no newer instance has replaced it, so destroying an old
		// screen does not drop a live one.
		if (instance == this) {
			instance = null;
		}
	}

	private void initView() {

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ll_new_problem = (LinearLayout) findViewById(R.id.ll_new_problem);
		ll_new_problem.setVisibility(View.GONE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("提交问题");
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_addr = (EditText) findViewById(R.id.et_addr);
		gridViewImage = (MyGridView) findViewById(R.id.gridview_image);

		setListViewHeightBasedOnChildren(gridViewImage);
		gridViewImage.setOnItemClickListener(this);

		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String title = et_title.getText().toString().trim();
				String content = et_content.getText().toString().trim();
				String name = et_name.getText().toString().trim();
				String phone = et_phone.getText().toString().trim();
				String addr = et_addr.getText().toString().trim();
				// Fields are checked in form order and only the first empty one is reported. The
				// request goes out only when all five are non-empty after trimming.
				if (title.equals("")) {
					Toast.makeText(SendNewProblemActivity.this, "标题不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (content.equals("")) {
					Toast.makeText(SendNewProblemActivity.this, "内容不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (name.equals("")) {
					Toast.makeText(SendNewProblemActivity.this, "姓名不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (phone.equals("")) {
					Toast.makeText(SendNewProblemActivity.this, "电话不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (addr.equals("")) {
					Toast.makeText(SendNewProblemActivity.this, "请输入具体位置",
							Toast.LENGTH_SHORT).show();
				} else {
					sendCommitInfo(title, content, name, phone, addr);
				}
			}
		});
		
		mSpinner = (Spinner) findViewById(R.id.spinner1);
		mSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// airportNames and addId are filled in the same loop, so one position picks the
				// display name and the matching area id.
				address = airportNames[position];
				address_id = addId.get(position);
				mSpinner.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	private void initData() {
		mDialog = new SelectImageDialog(this);
		imageUrls = new ArrayList<String>();
		imageUrls.add(upload);
		imageAdapter = new ImageAdapter(imageUrls);
		gridViewImage.setAdapter(imageAdapter);

		RequestParams params = new RequestParams();
		MyHttpClient.post(SendNewProblemActivity.this, UrlConfig.GET_AREA,
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
						dismissDialog();
						Toast.makeText(SendNewProblemActivity.this,
								"网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						dismissDialog();
						String response;
						try {
							response = new String(responseBody, "UTF-8");
							response = CommonUtil
									.transResponse(response);
							BaseModel<Area> result = new Gson().fromJson(response,
									new TypeToken<BaseModel<Area>>() {
									}.getType());
							if (result.isSuccess()) {
								// addId is cleared first so a repeated load cannot leave ids from
								// an earlier list out of step with the new names.
								addId.clear();
								// Only the first city of the response is used. Each spinner entry
								// is that city's name followed by an airport name, and addId gets
								// the airport ids in the same order.
								airportNames = new String[result.getData().cityList
										.get(0).airport.size()];
								for (int i = 0; i < result.getData().cityList
										.get(0).airport.size(); i++) {
									airportNames[i] = result.getData().cityList
											.get(0).cityname
											+ result.getData().cityList.get(0).airport
													.get(i).name;
									addId.add(result.getData().cityList.get(0).airport
											.get(i).id);
								}
								// Defaults the selection to the first airport, so a report can be
								// sent even if the spinner is never touched.
								address = result.getData().cityList.get(0).cityname
										+ result.getData().cityList.get(0).airport
												.get(0).name;
								address_id = result.getData().cityList.get(0).airport
										.get(0).id;

								spinnerAdapter = new ArrayAdapter<String>(
										SendNewProblemActivity.this,
										R.layout.spinner_cheak_text,
										airportNames) {
									// The drop-down row is inflated fresh on every call, ignoring
									// convertView, and shows the same string as the closed
									// spinner.
									@Override
									public View getDropDownView(int position,
											View convertView, ViewGroup parent) {
										LayoutInflater inflater = LayoutInflater
												.from(SendNewProblemActivity.this);
										View view = inflater.inflate(
												R.layout.spinner_item_layout,
												null);
										TextView label = (TextView) view
												.findViewById(R.id.textViewCustom);
										label.setText(airportNames[position]);
										return view;
									}
								};
								spinnerAdapter
										.setDropDownViewResource(R.layout.spinner_item_layout);
								mSpinner.setAdapter(spinnerAdapter);
							} else {
								// When the server reports failure, no adapter is set, and address
								// and address_id keep their previous values.
								Toast.makeText(getApplicationContext(),
										result.getMessage(), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JsonSyntaxException e) {
							Log.i("json解析错误", "" + e);
						}
					}
				});
	}

	private void sendCommitInfo(String title, String content, String name,
			String phone, String addr) {
		showDialog();
		// The button stays unclickable until either callback runs, so a second submit cannot start
		// while the first is in flight.
		btn_send.setClickable(false);
		url = "";
		// Joins the uploaded URLs, each followed by a separator; for example [u1, u2] becomes
		// "u1;u2;". With no photos the image parameter is an empty string.
		if (urlImages.size() > 0) {
			for (int i = 0; i < urlImages.size(); i++) {
				url = url + urlImages.get(i) + ";";
			}
		}
		RequestParams params = new RequestParams();
		params.put("peopleId", helper.getUuid());
		params.put("title", title);
		params.put("content", content);
		params.put("image", url);
		params.put("people", name);
		params.put("tel", phone);
		params.put("area", address);
		params.put("areaid", address_id);
		params.put("addr", addr);
		params.put("commitObject", "0");
		MyHttpClient.post(SendNewProblemActivity.this,
				UrlConfig.SEND_COMMIT, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
						dismissDialog();
						btn_send.setClickable(true);
						Toast.makeText(SendNewProblemActivity.this,
								"网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						dismissDialog();
						btn_send.setClickable(true);
						// The main screen's handler is notified on any HTTP success, before the
						// body's own success flag is checked. The message code is interpreted only
						// by that handler.
						if (MainActivityNew.instance != null
								&& !MainActivityNew.instance.isFinishing()) {
						    Message msg = Message.obtain();
						    msg.what = 100;
							MainActivityNew.instance.getMsgHander.sendMessage(msg);
						}
						try {
							String response = new String(responseBody,
									"UTF-8");
							response = CommonUtil.transResponse(response);
							BaseListModel<String> result = new Gson().fromJson(
									response,
									new TypeToken<BaseListModel<String>>() {
									}.getType());
							// Only a successful result closes the form. Otherwise the server
							// message is shown and the entered text stays for another try.
							if (result.isSuccess()) {
								Toast.makeText(getApplicationContext(),
										result.getMessage(), Toast.LENGTH_SHORT)
										.show();
								finish();
							} else {
								Toast.makeText(getApplicationContext(),
										result.getMessage(), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JsonSyntaxException e) {
							Log.i("json解析错误", e.toString());
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Sizes the grid to fit all rows so it does not scroll inside its parent, using one row per
	 * four items at a fixed 200 pixels each. For example, 5 items loop at i = 0 and 4, giving 400.
	 * Returns without change if no adapter is set.
	 */
	public static void setListViewHeightBasedOnChildren(GridView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int col = 4;
		int len = listAdapter.getCount();
		int newheight = 0;
		for (int i = 0; i < len; i += col) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			newheight += (200); // 统计所有子项的总高度
		}
		// 重新构造一个gridview的高度布局
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The cast to MarginLayoutParams requires the parent layout to supply margin-capable
		// params.
		params.height = newheight;
		((MarginLayoutParams) params).setMargins(10, 10, 10, 10);
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so the activity edits imageUrls and calls
	 * notifyDataSetChanged to refresh the grid.
	 */
	public class ImageAdapter extends BaseAdapter {

		private ArrayList<String> data;

		public ImageAdapter(ArrayList<String> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled through a ViewHolder tag, so findViewById runs only when a cell is
			// first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(SendNewProblemActivity.this)
						.inflate(R.layout.activity_problem_detail_image_item,null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ImageLoader.load_image(data.get(position), holder.image);
			return convertView;
		}

		public class ViewHolder {
			public ImageView image, del_icon;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {

		// The same dialog instance serves both delete and add, so it is shown and then
		// reconfigured on every tap.
		mDialog.show();
		final int count = imageUrls.size();

		// When flag is true the last cell is the placeholder. With count = 3 (two photos plus the
		// placeholder), positions 0 and 1 offer delete and position 2 offers camera or album.
		if (count < 5 && flag) {
			if (position < count - 1) {
				mDialog.rl_hint.setVisibility(View.GONE);
				mDialog.rl_photograph.setVisibility(View.GONE);
				mDialog.tv_photo_album.setText("删  除");
				mDialog.rl_photo_album.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Removes the grid entry and the uploaded URL at the same index. If the
						// grid was full (flag false), the placeholder is appended again so more
						// photos can be added.
						imageUrls.remove(position);
						urlImages.remove(position);
						if (!flag) {
							imageUrls.add(upload);
							flag = true;
						}
						imageAdapter.notifyDataSetChanged();
						mDialog.dismiss();
					}
				});
			} else {
				mDialog.rl_hint.setVisibility(View.VISIBLE);
				mDialog.rl_photograph.setVisibility(View.VISIBLE);
				mDialog.rl_photograph.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						doHandlerPhoto(PIC_FROM_CAMERA);
						mDialog.dismiss();
					}
				});
				mDialog.tv_photo_album.setText("从相册中选择");
				mDialog.rl_photo_album.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SendNewProblemActivity.this,
								PhotoAlbumActivity.class);
						// count - 1 is the number of photos already attached, because count
						// includes the placeholder.
						intent.putExtra("num", count - 1);
						startActivity(intent);

						mDialog.dismiss();
					}
				});
			}

		} else {
			// When flag is false there is no placeholder, so every cell is a photo and every tap
			// offers only delete.
			mDialog.rl_hint.setVisibility(View.GONE);
			mDialog.rl_photograph.setVisibility(View.GONE);
			mDialog.tv_photo_album.setText("删  除");
			mDialog.rl_photo_album.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					imageUrls.remove(position);
					urlImages.remove(position);
					if (!flag) {
						imageUrls.add(upload);
						flag = true;
					}
					imageAdapter.notifyDataSetChanged();
					mDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Prepares a JPEG location under an upload folder on external storage and, for type 1, asks
	 * the camera app to write there. The file is created and then deleted, so only its path
	 * remains for the camera to fill.
	 */
	private void doHandlerPhoto(int type) {
		try {
			// Determine Uri of camera image to save.
			File pictureFileDir = new File(Environment.getExternalStorageDirectory(), "/upload");
			if (!pictureFileDir.exists()) {
				pictureFileDir.mkdirs();
			}
			// Names the file by day, month, year and 12-hour time, down to the second.
			SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyyhhmmss");
			String date = dateFormat.format(new Date());
			// takePictureFile photo name
			File picFile = new File(pictureFileDir, "/" + date + ".jpeg");
			if (!picFile.exists()) {
				picFile.createNewFile();
			}
			if (picFile.exists()) {
				picFile.delete();
			}

			photoUri = Uri.fromFile(picFile);

			if (type == 1) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, PIC_FROM_CAMERA);
			}
		} catch (Exception e) {
			Log.i("HandlerPicError", "处理图片出现错误" + e);
			Toast.makeText(SendNewProblemActivity.this, "无法打开相机，请检查存储空间", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture changes nothing, so the placeholder stays in place.
		if (resultCode != Activity.RESULT_CANCELED) {
			try {

				switch (requestCode) {
				case PIC_FROM\uFF3FLOCALPHOTO:
					break;

				case PIC_FROM_CAMERA:
					imageUrls.remove(imageUrls.size() - 1);
					commit_photo(getRealFilePath(SendNewProblemActivity.this, photoUri, 0));
					imageUrls.add(getRealFilePath(SendNewProblemActivity.this, photoUri, 1));
					// With 3 photos plus the placeholder (size 4), removing the placeholder and
					// adding the new photo gives 4. That is not below 4, so no placeholder returns
					// and flag becomes false.
					if (imageUrls.size() < 4) {
						imageUrls.add(upload);
						flag = true;
					} else {
						flag = false;
					}
					imageAdapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// If the placeholder was already removed when the exception hit, it is put back so
				// the add cell does not disappear.
				if (flag && !imageUrls.contains(upload)) {
					imageUrls.add(upload);
					imageAdapter.notifyDataSetChanged();
				}
				Toast.makeText(SendNewProblemActivity.this, "图片处理失败，请重试", Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Takes album picks. It expects the placeholder to be the last entry of imageUrls and removes
	 * it. commit_image then adds the photos one by one as their uploads succeed and re-adds the
	 * placeholder after the last one.
	 */
	public void setImageUrls(ArrayList<String> paths) {
		imageUrls.remove(imageUrls.size() - 1);
		ArrayList<String> images = new ArrayList<>();
		for (int i = 0; i < paths.size(); i++) {
			String path = getImgurl(paths.get(i));
			images.add(path);
			Log.i("===", getImgurl(paths.get(i)));
		}
		showDialog();
		commit_image(images);
	}

	private String getImgurl(String path) {
		return "file://" + path.replace("[", "").replace("]", "");
	}

	private void dropCameraImage(String strfile) {
		imageUrls.remove("file://" + strfile);
		if (!flag) {
			imageUrls.add(upload);
			flag = true;
		}
		imageAdapter.notifyDataSetChanged();
	}

	/**
	 * 上传图片
	 * 
	 * @param strfile
	 */
	private void commit_photo(final String strfile) {
		// The upload sends the compressed copy returned by CompressImage, and the callbacks delete
		// that copy once the server has answered.
		String compressedPath = CompressImage.BitmapStr(strfile);
		final RequestParams params = new RequestParams();
		final File file = new File(compressedPath);
		// A missing or zero-length compressed file is not sent.
		if (file.exists() && file.length() > 0) {
			try {
				params.put("uploadfile", file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				Toast.makeText(SendNewProblemActivity.this, "图片获取异常", Toast.LENGTH_SHORT).show();
				file.delete();
				return;
			}
			MyHttpClient.post(SendNewProblemActivity.this,
					UrlConfig.SEND_IMAGE, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode,
								Header[] headers, byte[] responseBody,
								Throwable error) {
							super.onFailure(statusCode, headers, responseBody,
									error);
							dismissDialog();
							file.delete();
							dropCameraImage(strfile);
							Toast.makeText(SendNewProblemActivity.this,
									"网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							super.onSuccess(statusCode, headers, responseBody);
							dismissDialog();
							try {
								String response = new String(responseBody,"UTF-8");
								Log.i("展示照片上传返回",response);
								response = CommonUtil.transResponse(response);
								JSONObject json = new JSONObject(response);
								boolean success = json.getBoolean("success");
								if (!success) {
									Toast.makeText(
											SendNewProblemActivity.this,
											"图片上传失败，请重试", Toast.LENGTH_SHORT)
											.show();
									
									dropCameraImage(strfile);
								} else {
									// Only a response with success true adds its url to urlImages.
									// The grid entry was already added by onActivityResult, so
									// every failure path removes it again.
									urlImages.add(json.getString("url"));
								}
								file.delete();
							} catch (JSONException e) {
								e.printStackTrace();
								file.delete();
								dropCameraImage(strfile);
								Toast.makeText(SendNewProblemActivity.this,
										"图片上传失败，请重试", Toast.LENGTH_SHORT).show();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					});
		} else {
			Toast.makeText(SendNewProblemActivity.this, "图片不存在", Toast.LENGTH_SHORT).show();
			file.delete();
		}
	}

	/**
	 * 上传图片
	 * 
	 * @param images
	 */
	private void commit_image(final ArrayList<String> images) {
		String compressedPath = CompressImage.BitmapStr(getImgurl(images.get(0))
				.replace("file://", ""));
		final RequestParams params = new RequestParams();
		final File file = new File(compressedPath);
		if (file.exists() && file.length() > 0) {
			try {
				params.put("uploadfile", file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				Toast.makeText(SendNewProblemActivity.this, "图片获取异常", Toast.LENGTH_SHORT).show();
				file.delete();
				images.remove(0);
				if (images.size() > 0) {
					commit_image(images);
				} else {
					// For example, one photo plus two picked and both uploaded gives three
					// entries, below four, so the placeholder returns and flag is true.
					if (imageUrls.size() < 4) {
						imageUrls.add(upload);
						flag = true;
					} else {
						flag = false;
					}
					imageAdapter.notifyDataSetChanged();
					dismissDialog();
				}
				return;
			}
			// Uploads run strictly one at a time. Each outcome removes images[0] and calls
			// commit_image again for the next. Only after the last one does it restore the
			// placeholder (if fewer than four entries remain) and close the loading dialog.
			MyHttpClient.post(SendNewProblemActivity.this,
					UrlConfig.SEND_IMAGE, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode,
								Header[] headers, byte[] responseBody,
								Throwable error) {
							super.onFailure(statusCode, headers, responseBody,
									error);
							Toast.makeText(SendNewProblemActivity.this,
									"网络错误，图片上传失败，请重试", Toast.LENGTH_SHORT).show();
							file.delete();
							images.remove(0);
							if (images.size() > 0) {
								commit_image(images);
							} else {
								if (imageUrls.size() < 4) {
									imageUrls.add(upload);
									flag = true;
								} else {
									flag = false;
								}
								imageAdapter.notifyDataSetChanged();
								dismissDialog();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							super.onSuccess(statusCode, headers, responseBody);
							try {
								String response = new String(responseBody,
										"UTF-8");
								Log.i("展示照片上传返回",response);
								response = CommonUtil.transResponse(response);
								JSONObject json = new JSONObject(response);
								boolean success = json.getBoolean("success");
								if (!success) {
									Toast.makeText(
											SendNewProblemActivity.this,
											"图片上传失败，请重试", Toast.LENGTH_SHORT)
											.show();
									file.delete();
									images.remove(0);
									if (images.size() > 0) {
										commit_image(images);
									} else {
										if (imageUrls.size() < 4) {
											imageUrls.add(upload);
											flag = true;
										} else {
											flag = false;
										}
										imageAdapter.notifyDataSetChanged();
										dismissDialog();
									}
								} else {
									// The grid entry is added only after the server accepts the
									// photo, so imageUrls and urlImages grow together here.
									urlImages.add(json.getString("url"));
									imageUrls.add(images.get(0));
									imageAdapter.notifyDataSetChanged();
									file.delete();
									images.remove(0);
									if (images.size() > 0) {
										commit_image(images);
									} else {
										if (imageUrls.size() < 4) {
											imageUrls.add(upload);
											flag = true;
										} else {
											flag = false;
										}
										imageAdapter.notifyDataSetChanged();
										dismissDialog();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(SendNewProblemActivity.this,
										"图片上传失败，请重试", Toast.LENGTH_SHORT).show();
								file.delete();
								images.remove(0);
								if (images.size() > 0) {
									commit_image(images);
								} else {
									if (imageUrls.size() < 4) {
										imageUrls.add(upload);
										flag = true;
									} else {
										flag = false;
									}
									imageAdapter.notifyDataSetChanged();
									dismissDialog();
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					});
		} else {
			Toast.makeText(SendNewProblemActivity.this, "图片不存在", Toast.LENGTH_SHORT).show();
			file.delete();
			images.remove(0);
			if (images.size() > 0) {
				commit_image(images);
			} else {
				if (imageUrls.size() < 4) {
					imageUrls.add(upload);
					flag = true;
				} else {
					flag = false;
				}
				imageAdapter.notifyDataSetChanged();
				dismissDialog();
			}
		}
	}
	
	public static String getRealFilePath(Context context, Uri uri, int flag) {
	    String data = null;
	    if (uri != null) {
	        final String scheme = uri.getScheme();
	        if (scheme == null)
	            data = uri.getPath();
	        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
	        	if (flag == 0) {
	        		data = uri.getPath();
				} else if (flag == 1) {
					data = scheme + "://" + uri.getPath();
				}
	        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
	            Cursor cursor = context.getContentResolver().query(uri, new String[] { ImageColumns.DATA }, null, null, null);
	            if (null != cursor) {
	                if (cursor.moveToFirst()) {
	                    int index = cursor.getColumnIndex(ImageColumns.DATA);
	                    if (index > -1) {
	                        data = cursor.getString(index);
	                    }
	                }
	                // The cursor is closed whether or not a row was found.
	                cursor.close();
	            }
	        }
	    }
	    return data;
	}
	public void showDialog() {
		// Each call creates a new dialog and replaces the field, so dismissDialog reaches only the
		// most recent one.
		waittingDialog = new LoadingDialog(this);
		waittingDialog.show();
	}

	public void dismissDialog() {
		// The null check covers callbacks that run before any dialog was shown, such as the area
		// request started in initData.
		if (waittingDialog != null) {
			waittingDialog.dismiss();
		}
	}
}
