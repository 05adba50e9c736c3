/*
 * Collects a weather report (a city, one of twelve weather symbols, optional readings, the
 * reporter's name, email and zone, and an optional camera photo) and posts it as a multipart HTTP
 * form. onCreate wires the views, restores name, email and zone from the default shared
 * preferences and, when the launching intent carries no city, either polls the location manager
 * and turns the fix into a place name through the WSManager callbacks or falls back to the first
 * favourite. The photo path runs takePicture, then the storage permission check, then
 * takePictureImpl, which launches the camera. onActivityResult then decodes, rotates and previews
 * the shot. The send button validates the form, then a worker thread re-decodes the photo, saves
 * the preferences and posts the form, and the UI thread closes the activity with RESULT_OK. The
 * fields imagepath, bm and selectedSymbolIndex are shared between the UI callbacks and that worker
 * thread.
 */
package com.calterel.android.calterel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.calterel.android.calterel.config.AppConfiguration;
import com.calterel.android.calterel.manager.AdjustEventManager;
import com.calterel.android.calterel.manager.DataBaseHelper;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.model.MeteoLocation;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.MeteoResourceUtil;
import com.calterel.android.calterel.utils.ScreenUtils;
import com.calterel.android.calterel.utils.ThemeUtils;
import com.calterel.android.calterel.utils.WindowInsetUtils;
import com.calterel.android.calterel.widget.SearchActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

@SuppressLint("NewApi")
public class SendReportActivity extends AppCompatActivity implements WSManager.WSManagerListener {

	/**
	 * Both timeouts are in milliseconds: 60 s to wait for reply data and 8 s to open the
	 * connection.
	 */
	private static final int HTTP_POST_READ_TIMEOUT = 60 * 1000;
	private static final int HTTP_POST_CONNECTION_TIMEOUT = 8 * 1000;
	/**
	 * Keys of the two-entry map built by createIconDetailListItemMap.
	 */
	private static final String ICON_KEY = "icon";
	private static final String LABEL_KEY = "label";

	/**
	 * onActivityResult reads a "place_name" extra for this code as well as for 1002, the code the
	 * city field uses to open the search screen.
	 */
	public static final int SEND_ACTIVITY_REQUEST_CODE = 1001;
	/**
	 * onRequestPermissionsResult goes on to the camera only for this code.
	 */
	public final static int PERMISSION_REQUEST_CODE = 8;

	private EditText temp;
	/**
	 * Filesystem path of the captured photo, taken from outputFileUri in onActivityResult. It
	 * stays null until a shot is returned, and the send thread reads it to decide whether to
	 * attach a photo.
	 */
	private String imagepath;
	private ImageView photoSend;
	private TextView city;
	private TextView sendcitytv;
	/**
	 * Preview bitmap set after a shot, then overwritten by the send thread with a freshly decoded
	 * copy just before it is compressed into the form.
	 */
	private Bitmap bm;

	protected static final int PICK_FROM_CAMERA = 5;
	protected static final int PICK_FROM_GALLERY = 6;

	/**
	 * Set to true only after the post completes without an IOException.
	 */
	private boolean send_ok = false;
	/**
	 * Trimmed reply body of the last post, written on the worker thread and read on the UI thread
	 * afterwards.
	 */
	private String risposta = null;
	/**
	 * Symbol codes sent as "simbolo". Index i belongs to the layout item send_weather_item_(i+1)
	 * and its icon, and selectedSymbolIndex is an index into this array, not a code.
	 */
	private static int symbolId[] = { 1, 3, 8, 9, 10, 18, 11, 12, 13, 14, 15, 17 };
	/**
	 * Visibility codes looked up by the visibility spinner position, so that spinner may offer at
	 * most six entries.
	 */
	private static int visId[] = { 0, 1, 2, 3, 4, 5 };
	/**
	 * Wind direction values looked up by the direction spinner position: position 0 sends an empty
	 * string, position 1 sends "var", and the rest send compass points.
	 */
	private static String dirId[] = { "", "var", "N", "NE", "E", "SE", "S", "SW", "W", "NW" };
	private ProgressDialog initDialog;
	/**
	 * -1 means no weather symbol is chosen, and the send button refuses the report in that state.
	 */
	private int selectedSymbolIndex = -1;

	private ProgressDialog SendProgress;

	private String url_api;

	/**
	 * Counts location polls that found no fix; polling stops when it reaches 15.
	 */
	private int locationRetryCount = 0;

	/**
	 * Returns a new map on each call, with the icon resource id under ICON_KEY and the label under
	 * LABEL_KEY.
	 */
	private Map<String, Object> createIconDetailListItemMap(int icon, CharSequence label) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put(ICON_KEY, icon);
		map.put(LABEL_KEY, label);

		return map;
	};

	/**
	 * Decodes in two passes: the first reads only the image bounds, and the second decodes with a
	 * power-of-two sample size. The size doubles while both halved dimensions stay at or above
	 * 1000. For example, a 4000x3000 file tries scale 1 (2000x1500 stays above), then scale 2
	 * (1000x750 has a side below 1000), so it stops at 2 and returns about 2000x1500. Returns null
	 * when the file cannot be opened.
	 */
	private Bitmap decodeFile(File f) {
		try {

			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);

			final int REQUIRED_SIZE = 1000;

			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// The loop ends as soon as either dimension would drop below REQUIRED_SIZE after one
			// more halving, so the shorter side of the result stays at least 1000 px when the
			// source allows it.
			while (true) {
				if (width_tmp / scale / 2 < REQUIRED_SIZE || height_tmp / scale / 2 < REQUIRED_SIZE) {
					break;
				}

				scale = scale * 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
		} catch (FileNotFoundException e) {
		}
		return null;
	}

	/**
	 * Looks up each of the twelve items by its generated id name and clears its highlight, so at
	 * most one symbol appears selected.
	 */
	private void deselectAllWeatherIcons() {
		for (int i = 0; i < symbolId.length; i++)
			selectWeatherItem((RelativeLayout) findViewById(this.getResources().getIdentifier("send_weather_item_" + (i + 1), "id", this.getPackageName())), false);
	}

	/**
	 * Writes the bitmap as a JPEG at quality 90 into the external "skycast" folder, then opens a
	 * share chooser with a file URI to it. Both buttons end the activity with RESULT_OK.
	 */
	private void dialogShare(final Bitmap bm) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Vuoi condividere questa foto sui social network ?").setTitle("Condividi foto").setPositiveButton("Si", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy");
				// The file name holds only the day, so a second share on the same day reuses and
				// overwrites the same file.
				String data = sdf.format(new Date());

				try {
					FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/skycast/" + "skycast_" + data + ".jpg");
					bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				}
				catch (Exception e) {

					e.printStackTrace();
				}

				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				Uri screenshotUri = Uri.parse("file://" + Environment.getExternalStorageDirectory().toString() + "/skycast/" + "skycast_" + data + ".jpg");
				sharingIntent.setType("image/jpg");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Scattata con l'app \"SkyCast\" per Android - http://www.skycast.example/mobile/");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Foto " + cityextra);
				sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);

				startActivity(Intent.createChooser(sharingIntent, "Condividi la tua foto su..."));
				finishAndShowReportsList();
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finishAndShowReportsList();
			}
		});
		;
		AlertDialog alertDialog = builder.show();
	}

	/**
	 * Starts the item unselected and sets its icon from MeteoResourceUtil, keyed by the value
	 * passed in as a string. onCreate passes the symbol code from symbolId here, not the array
	 * index.
	 */
	private void fillWeatherItem(RelativeLayout view, int symbolIdIndex) {
		selectWeatherItem(view, false);
		ImageView icon = (ImageView) view.findViewById(R.id.send_weather_item_icon);
		icon.setImageResource(MeteoResourceUtil.getWeatherIcon(this, symbolIdIndex + ""));
	}

	/**
	 * RESULT_OK tells the calling screen that the report flow finished.
	 */
	private void finishAndShowReportsList() {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Shows a non-cancellable progress dialog and starts the location manager singleton only if
	 * none exists yet. A Timer then polls for a fix at once and every 1000 ms after that, on the
	 * timer's own thread.
	 */
	private void initLocationService() {
		this.initDialog = ProgressDialog.show(this, "", getResources().getText(R.string.location_check), false, false);
		if (com.calterel.android.calterel.manager.LocationManager.getInstance() == null) {
			com.calterel.android.calterel.manager.LocationManager.createInstance(getApplicationContext());
			com.calterel.android.calterel.manager.LocationManager.getInstance().startLocationUpdates();
		}
		final Timer locationRetryTimer = new Timer();
		locationRetryTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						final Location loc = com.calterel.android.calterel.manager.LocationManager
								.getInstance().getCurrentLocation();
						// On the first fix the timer stops and the location lookup runs on the UI
						// thread. The WSManager callbacks below dismiss the dialog.
						if (loc != null) {
							locationRetryTimer.cancel();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									WSManager wsManager = new WSManager(SendReportActivity.this,
											SendReportActivity.this);
									wsManager.getLocations(loc.getLatitude(), loc.getLongitude(), true);
								}
							});
						}
						else {
							locationRetryCount++;
							// After 15 polls without a fix (about 15 s), polling stops and the
							// dialog is dismissed, leaving the city field unchanged.
							if (locationRetryCount >= 15) {

								locationRetryTimer.cancel();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										initDialog.dismiss();
									}
								});
							}
						}
					}

				}, 0, 1000);
	}

	/**
	 * An empty field is skipped, and each range is inclusive: pressure "1050" passes while "1051"
	 * shows a toast and returns false. Text that is not an integer, such as "55.5", fails parsing
	 * and returns false without any toast.
	 */
	private boolean isParametersValid(String hum, String press, String volt) {
		try {
			if (!hum.isEmpty()) {
				int num = Integer.parseInt(hum);
				if (num < 1 || num > 100) {
					Toast.makeText(SendReportActivity.this,
							"L'umidità deve essere compressa tra 1 e 100", Toast.LENGTH_SHORT)
							.show();
					return false;
				}
			}
			if (!press.isEmpty()) {
				int num = Integer.parseInt(press);
				if (num < 950 || num > 1050) {
					Toast.makeText(SendReportActivity.this,
							"La presssione dell'aria deve essere compressa tra 950 e 1050 (mbar)", Toast.LENGTH_SHORT)
							.show();
					return false;
				}
			}
			if (!volt.isEmpty()) {
				int num = Integer.parseInt(volt);
				if (num < 0 || num > 200) {
					Toast.makeText(SendReportActivity.this,
							"La velocità del vento deve essere compresso tra 0 e 200 Km/h", Toast.LENGTH_SHORT)
							.show();
					return false;
				}
			}

			return true;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return false;
		}
	}

	private Uri outputFileUri;
	private String cityextra;

	/**
	 * Reads the whole response body line by line, ending each line with "\n". Any exception leaves
	 * the result as "Error", and the send thread treats that string as a failed request.
	 */
	public static String request(HttpResponse response) {
		String result = "Error";
		try {
			InputStream in = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder str = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				str.append(line + "\n");
			}
			in.close();
			result = str.toString();
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * Works on a mutable copy of the bitmap (ARGB_8888 when the source has no config) and paints
	 * over it. It draws a translucent band 160 px tall along the bottom, the watermark 20 px in
	 * from the top right, the city name at 75 px size, a right-aligned timestamp, a logo inside
	 * the band and a caption. All sizes are fixed pixels, whatever the size of the bitmap.
	 */
	public Bitmap drawTextToBitmap(Context ctx, Bitmap bm) {
		Bitmap.Config bitmapConfig = bm.getConfig();

		if (bitmapConfig == null) {
			bitmapConfig = Bitmap.Config.ARGB_8888;
		}

		bm = bm.copy(bitmapConfig, true);

		Canvas canvas = new Canvas(bm);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint p2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		p2.setColor(Color.parseColor("#22000000"));

		// The font is loaded from assets on every call.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/helvetica-neue-condensed.ttf");
		paint.setTypeface(tf);
		paint.setShadowLayer(1, 0f, 1f, Color.BLACK);

		Bitmap waterMark = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);

		canvas.drawRect(0, bm.getHeight() - 160, bm.getWidth(), bm.getHeight(), p2);
		canvas.drawBitmap(waterMark, bm.getWidth() - waterMark.getWidth() - 20, 20, paint);

		paint.setTextSize(75);
		canvas.drawText(city.getText().toString(), 20, bm.getHeight() - 80, paint);

		paint.setTextSize(35);
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		String data = sdf.format(new Date());

		paint.setTextSize(35);
		// Measuring the text lets the timestamp end 20 px from the right edge whatever its length.
		float textWidth = paint.measureText(data);

		canvas.drawText(data, bm.getWidth() - textWidth - 20, bm.getHeight() - 20, paint);

		Paint p3 = new Paint(Paint.ANTI_ALIAS_FLAG);
		p3.setColor(Color.WHITE);
		Bitmap blackLogo = BitmapFactory.decodeResource(getResources(), R.drawable.brand_background);
		canvas.drawBitmap(blackLogo, bm.getWidth() - blackLogo.getWidth(), bm.getHeight() - 160, p3);

		paint.setTextSize(20);
		String txtToDraw = "SkyCast Android App";
		canvas.drawText(txtToDraw, bm.getWidth() - blackLogo.getWidth() + 15, bm.getHeight() - 138, paint);

		return bm;
	}

	/**
	 * Both branches of the ternary give newWidth, so the scale is newWidth divided by the shorter
	 * side. For example, 2000x1500 with newWidth 900 gives a scale of 0.6 and a 1200x900 bitmap,
	 * which is then rotated by the same matrix. newHeight is used only when ingrandisci is true,
	 * to centre-crop the result.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight, int rotation, boolean ingrandisci) {
		int width = bm.getWidth();
		int height = bm.getHeight();

		float scaleWidth = ((float) ((width < height) ? newWidth : newWidth)) / ((width < height) ? width : height);

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);
		matrix.postRotate(rotation);

		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);

		if (ingrandisci) {

			if (resizedBitmap.getWidth() < resizedBitmap.getHeight()) {
				resizedBitmap = scaleCenterCrop(resizedBitmap, resizedBitmap.getWidth(), newHeight);
			}
			else {
				resizedBitmap = scaleCenterCrop(resizedBitmap, newHeight, resizedBitmap.getHeight());
			}

		}
		return resizedBitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Both codes return a place chosen in a search screen. Any failure reading the extra, such
		// as a null intent, is swallowed and leaves the city text unchanged.
		if (requestCode == SEND_ACTIVITY_REQUEST_CODE || requestCode == 1002) {

			if (resultCode != RESULT_CANCELED)// almeno non ho premuto indietro
			{
				try {
					String cittar = data.getStringExtra("place_name");

					city.setText(cittar);
				} catch (Exception e) {
				}
			}
		}

  // The photo is read from the path the camera was told to write to. If the EXIF data cannot be
  // read, the method returns without showing a preview. An orientation of -1 or any unlisted value
  // keeps the rotation at 0.
  if (requestCode == PICK_FROM_CAMERA) {
			if (resultCode == RESULT_OK) {
				if (outputFileUri == null)
					return;
				imagepath = outputFileUri.getPath();
				int orientation;
				try {
					ExifInterface exif = new ExifInterface(imagepath);
					orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
				}
				catch (Exception e) {
					return;
				}
				int rotation = 0;
				switch (orientation) {
					case ExifInterface.ORIENTATION_NORMAL:
						rotation = 0;
						break;
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotation = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotation = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotation = 270;
						break;
				}

				// The preview's shorter side is scaled to 900 px after the rotation from EXIF is
				// applied.
				Bitmap bitmap = getResizedBitmap(decodeFile(new File(imagepath)), 900, 900, rotation, false);

				bm = bitmap;

				photoSend.setImageBitmap(bitmap);

				((LinearLayout) findViewById(R.id.ll_attachphoto)).setVisibility(View.VISIBLE);

			}
		}
		// The superclass sees every result, including those handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window flags and the theme are set before super.onCreate and setContentView so that
		// they apply to the first layout.
		Window window = getWindow();

		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		ThemeUtils.setCurrentTheme(this);
		super.onCreate(savedInstanceState);
		ThemeUtils.adjustFontScale(this, this.getResources().getConfiguration());
		ScreenUtils.setOrientationByDevice(this);

		setContentView(R.layout.activity_send_alt);

		// "platform=android" is appended directly to the configured base URL, with no separator
		// added here.
		url_api = AppConfiguration.getWsBaseUrl(this) +"platform=android";

		View fullscreenContentContainerView = findViewById(R.id.main_content_container);

		// The layout draws behind the system bars, and the insets listener pads the content
		// container so that nothing sits under them.
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

		ViewCompat.setOnApplyWindowInsetsListener(fullscreenContentContainerView, WindowInsetUtils::setViewInsetForFullscreen);

		View header = findViewById(R.id.header);

		if (ThemeUtils.isDarkModeOn(this)) {
			header.setBackgroundColor(getResources().getColor(R.color.header_background_dark));
		}
		else {
			header.setBackgroundColor(getResources().getColor(R.color.header_background));
		}

		Toolbar toolbar = findViewById(R.id.toolbar);
		try {
			setSupportActionBar(toolbar);
		} catch (Throwable e) {

		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setTitle(getString(R.string.send_title));

		toolbar.setNavigationIcon(R.drawable.back_icon);

		// A null value here makes onCreate find a city from the device location or from the
		// favourites at the end of the method.
		cityextra = getIntent().getStringExtra("city");

		CheckBox privacyCheck = findViewById(R.id.weather_report_privacy_check);
		View privacyLink = findViewById(R.id.weather_report_privacy_link);
		privacyLink.setOnClickListener(v -> {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.skycast.example/portale/raccolta-dati-segnalazioni")));
		});

		final View sendButton = findViewById(R.id.Send);
		photoSend = (ImageView) findViewById(R.id.attachPhoto);

		// sendcitytv and city refer to the same view, and the second setOnClickListener replaces
		// this one. Both open the search screen with request code 1002.
		sendcitytv = (TextView) findViewById(R.id.autocomplete_city);

		sendcitytv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(SendReportActivity.this, SearchActivity.class);

				startActivityForResult(intent, 1002);

			}
		});

		city = (TextView) findViewById(R.id.autocomplete_city);

		city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(SendReportActivity.this, SearchActivity.class);

				startActivityForResult(intent, 1002);

			}
		});
		temp = (EditText) findViewById(R.id.Temperature);
		final EditText hum = (EditText) findViewById(R.id.Hum);
		final EditText press = (EditText) findViewById(R.id.Pressure);
		final EditText volt = (EditText) findViewById(R.id.WindStr);
		final EditText name = (EditText) findViewById(R.id.userName);
		final Spinner vis = (Spinner) findViewById(R.id.SpinnerVisibility);
		final Spinner dir = (Spinner) findViewById(R.id.WindDirSpin);
		final EditText alt = (EditText) findViewById(R.id.Alt);
		final EditText zone = (EditText) findViewById(R.id.Zone);
		final EditText mail = (EditText) findViewById(R.id.userEmail);

		// Name, email and zone from the last send prefill the form, and the send thread saves them
		// again on each attempt.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SendReportActivity.this);

		String memorymail = prefs.getString("useremail", "");
		String memoryname = prefs.getString("username", "");
		String memoryzone = prefs.getString("zone", "");

		city.setText(cityextra);
		name.setText(memoryname);
		mail.setText(memorymail);
		zone.setText(memoryzone);

		// The loop index is copied into a final local so that each lambda keeps its own index.
		// Tapping an item clears all highlights, then marks this one and stores its index.
		for (int i = 0; i < symbolId.length; i++) {
			RelativeLayout view = (RelativeLayout) findViewById(this.getResources().getIdentifier("send_weather_item_" + (i + 1), "id", this.getPackageName()));
			fillWeatherItem(view, symbolId[i]);

			final int index = i;
			view.setOnClickListener(v -> {
				deselectAllWeatherIcons();
				selectWeatherItem(v, true);
				selectedSymbolIndex = index;
			});
		}

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.visibility, android.R.layout.simple_spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.winddirection, android.R.layout.simple_spinner_item);

		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		vis.setAdapter(adapter);
		dir.setAdapter(adapter2);

		// This database stays open while the form is in use, because the filter query below reads
		// it. It is closed only after a successful send.
		final SQLiteDatabase db = new DataBaseHelper(SendReportActivity.this).getReadableDatabase();

		// The initial cursor only matches rows whose name is '1'; results while typing come from
		// the filter provider.
		Cursor cursor = db.rawQuery("SELECT * FROM localita WHERE nome = '1' ORDER by nome", null);

		String[] columns = new String[] { "nome" };

		int[] to = new int[] { R.id.row, };

		SimpleCursorAdapter autocompl = new SimpleCursorAdapter(SendReportActivity.this, R.layout.autocomplete_text, cursor, columns, to);

		autocompl.setStringConversionColumn(cursor.getColumnIndexOrThrow("nome"));
		autocompl.setFilterQueryProvider(new FilterQueryProvider() {

					@Override
					public Cursor runQuery(CharSequence arg0) {
						// The typed text is matched as a prefix (text + "%") against the name
						// column chosen by DBUtils. A null constraint yields a null cursor.
						if (arg0 != null) {
							String partialValue = arg0.toString();
							// the typed text is bound as an argument, not concatenated into the SQL
							return db.rawQuery("SELECT * FROM localita WHERE " + DBUtils.getLocationNameField(SendReportActivity.this) + " like ? "
									+ "ORDER by " + DBUtils.getLocationNameField(SendReportActivity.this), new String[] { partialValue + "%" });
						}
						return null;
					}
				});

		// The extra readings stay hidden until this button is tapped, and the button then hides
		// itself.
		final View showMoreButton = (View) findViewById(R.id.send_show_more_data_button);
		showMoreButton.setOnClickListener(v -> {
			findViewById(R.id.send_more_data_container).setVisibility(View.VISIBLE);
			showMoreButton.setVisibility(View.GONE);
		});

		View attachPhotoButton = findViewById(R.id.send_attach_photo_button);
		attachPhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The disclaimer appears until it is accepted once, which stores false under
				// "photoDisclaimer" and goes on to the camera. Rejecting it just closes the
				// dialog.
				if (prefs.getBoolean("photoDisclaimer", true)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(SendReportActivity.this);
					LayoutInflater inflater = LayoutInflater.from(SendReportActivity.this);
					builder.setView(inflater.inflate(R.layout.send_photo_disclaimer, null)).setTitle("Condizioni").setPositiveButton("Accetta", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("photoDisclaimer", false);
							editor.commit();
							takePicture();
						}
					}).setNegativeButton("Rifiuta", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
					AlertDialog alert = builder.show();
				}
				else {
					takePicture();
				}
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Only a symbol and a name are required; the city and the readings may be empty.
				if (selectedSymbolIndex == -1 || name.getText().toString().equals("")) {
					Toast.makeText(SendReportActivity.this, getResources().getText(R.string.send_nofields), Toast.LENGTH_LONG).show();
					return;
				}
				// The progress dialog is created only when validation passes, so every path that
				// dismisses it comes after this point.
				if (isParametersValid(hum.getText().toString(), press.getText().toString(), volt.getText().toString())) {
					SendProgress = ProgressDialog.show(SendReportActivity.this, "", getResources().getText(R.string.send_sendb), true);
				}
				else {
					return;
				}

				// The upload runs off the UI thread, and every UI change goes back through
				// runOnUiThread.
				new Thread() {
					@Override
					public void run() {
						// Gives this worker thread a Looper, which Android requires before
						// anything running on it can create a Handler.
						Looper.prepare();
						int orientation;
						// The full photo file is decoded again here rather than reusing the
						// preview, so bm holds the rotated 900 px version built from the file at
						// send time.
						if (imagepath != null) {
							try {
								ExifInterface exif = new ExifInterface(imagepath);
								orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
							}
							catch (Exception e) {
								// An unreadable EXIF tag is treated like a missing one, so the
								// photo is sent without rotation, or left out if it cannot be
								// decoded either.
								orientation = -1;
							}
							int rotation = 0;
							switch (orientation) {
								case ExifInterface.ORIENTATION_NORMAL:
									rotation = 0;
									break;
								case ExifInterface.ORIENTATION_ROTATE_90:
									rotation = 90;
									break;
								case ExifInterface.ORIENTATION_ROTATE_180:
									rotation = 180;
									break;
								case ExifInterface.ORIENTATION_ROTATE_270:
									rotation = 270;
									break;
							}

							Bitmap bitmap = decodeFile(new File(imagepath));
							if (bitmap != null) bitmap = getResizedBitmap(bitmap, 900, 900, rotation, false);

							bm = bitmap;
						}
						// The preferences are saved before the post, so name, email and zone are
						// kept even if the post fails.
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("useremail", mail.getText().toString());
						editor.putString("username", name.getText().toString());
						editor.putString("zone", zone.getText().toString());
						editor.commit();

						try {
							BasicHttpParams parameters = new BasicHttpParams();
							HttpConnectionParams.setConnectionTimeout(parameters, HTTP_POST_CONNECTION_TIMEOUT);
							HttpConnectionParams.setSoTimeout(parameters, HTTP_POST_READ_TIMEOUT);

							DefaultHttpClient client = new DefaultHttpClient(parameters);
							HttpPost requestPost = new HttpPost(url_api);
							MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
							// The second check compares references, so only the null test matters.
							// bm is non-null only if a photo was decoded.
							if ((imagepath != null) && (imagepath != "") && (bm != null)) {
								ByteArrayOutputStream bos = new ByteArrayOutputStream();
								bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
								byte[] data = bos.toByteArray();
								bos.close();
								entity.addPart("foto", new ByteArrayBody(data, "photo.jpg"));
								AnalyticsUtils.getInstance().sendEvent("segnalazione", "invio segnalazione con foto",
										name.getText().toString() + "." + mail.getText().toString() + "-" + DBUtils.getLocId(city.getText().toString(), SendReportActivity.this.getApplicationContext()));
								AdjustEventManager.trackEvent("ADJUST_EVENT_TOKEN");
							}
							else {
								AnalyticsUtils.getInstance().sendEvent("segnalazione", "invio segnalazione",
										name.getText().toString() + "." + mail.getText().toString() + "-" + DBUtils.getLocId(city.getText().toString(), SendReportActivity.this.getApplicationContext()));
								AdjustEventManager.trackEvent("ADJUST_EVENT_TOKEN");
							}

							// Each value is URL-encoded before being wrapped as a plain-text part,
							// so the server receives encoded text: a space in the city name
							// arrives as "+".
							entity.addPart("method", new StringBody(URLEncoder.encode("sendSegnalazione", "UTF-8")));
							entity.addPart("citta", new StringBody(URLEncoder.encode(city.getText().toString(), "UTF-8")));
							entity.addPart("zona", new StringBody(URLEncoder.encode(zone.getText().toString(), "UTF-8")));
							entity.addPart("lid", new StringBody(URLEncoder.encode(String.valueOf(DBUtils.getLocId(city.getText().toString(), SendReportActivity.this.getApplicationContext())), "UTF-8")));
							// The stored index is turned into the symbol code here, for example
							// index 0 sends the first code in symbolId.
							entity.addPart("simbolo", new StringBody(URLEncoder.encode(String.valueOf(symbolId[selectedSymbolIndex]), "UTF-8")));
							entity.addPart("temperatura", new StringBody(URLEncoder.encode(temp.getText().toString(), "UTF-8")));
							entity.addPart("umidita", new StringBody(URLEncoder.encode(hum.getText().toString(), "UTF-8")));
							entity.addPart("pressione", new StringBody(URLEncoder.encode(press.getText().toString(), "UTF-8")));
							// Both spinner positions are mapped to the values the server expects
							// through dirId and visId.
							entity.addPart("ventodir", new StringBody(URLEncoder.encode(String.valueOf(dirId[dir.getSelectedItemPosition()]), "UTF-8")));
							entity.addPart("ventoint", new StringBody(URLEncoder.encode(volt.getText().toString(), "UTF-8")));
							entity.addPart("nome", new StringBody(URLEncoder.encode(name.getText().toString(), "UTF-8")));
							entity.addPart("email", new StringBody(URLEncoder.encode(mail.getText().toString(), "UTF-8")));
							entity.addPart("visibilita", new StringBody(URLEncoder.encode(String.valueOf(visId[vis.getSelectedItemPosition()]), "UTF-8")));
							entity.addPart("altitudine", new StringBody(URLEncoder.encode(alt.getText().toString(), "UTF-8")));
							entity.addPart("source", new StringBody(URLEncoder.encode("android", "UTF-8")));

							requestPost.setEntity(entity);
							// A failed request closes the progress dialog and tells the user the
							// report was not sent, leaving the form open.
							HttpResponse response = FirebasePerfHttpClient.execute(client, requestPost);
							risposta = (request(response)).trim();
							// request gives "Error" when the reply could not be read, e.g. on a timeout.
							if (risposta.equals("Error")) throw new IOException(risposta);
						} catch (IOException e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									SendProgress.dismiss();
									Toast.makeText(getApplicationContext(), "Errore durante l'invio della segnalazione", Toast.LENGTH_LONG).show();
								}
							});
							return;
						}

						// Reached only after a successful post; on failure the thread returns
						// earlier, leaving the database open for the autocomplete and for another
						// attempt.
						db.close();
						send_ok = true;

						runOnUiThread(new Runnable() {
							public void run() {
								SendProgress.dismiss();
								// A reply that starts with "#" is shown to the user with every "#"
								// removed, so "#Grazie" shows "Grazie". Any other reply shows the
								// generic success text. Both cases then finish the activity.
								if ((risposta != null) && (risposta.startsWith("#"))) {
									Toast.makeText(getApplicationContext(), risposta.replace("#", ""), Toast.LENGTH_LONG).show();
								}
								else {
									Toast.makeText(getApplicationContext(), "Segnalazione inviata con successo", Toast.LENGTH_LONG).show();
								}
								finishAndShowReportsList();
							}
						});
					}
				}.start();
			}
		});

		// Runs only when no city was passed in. With "automatic_location" on (the default), the
		// device location is used; otherwise the first saved favourite's "citta" value is used, if
		// there is one.
		if (cityextra == null) {
			boolean position = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("automatic_location", true);
			if (position) {
				initLocationService();
			}
			else {

				List<Map<String, String>> localitaSalvate = DBUtils.getFavourites(this, true);

				if (localitaSalvate != null && localitaSalvate.size() > 0) {
					city.setText(localitaSalvate.get(0).get("citta"));
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow returns to the parent activity declared for this screen.
		switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQUEST_CODE:
				// The camera opens only when the first requested permission was granted. Otherwise
				// a dialog with a single OK button explains why the permission is needed.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					takePictureImpl();
				}
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.app_name);
					builder.setMessage(R.string.permission_text);

					builder.setCancelable(true);
					builder.setNeutralButton(R.string.ok, null);

					AlertDialog dialog = builder.create();
					dialog.show();
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onWSConnectionError() {
		// Each callback does nothing once the activity is finishing, so the dialog is not
		// dismissed after the window has gone. Otherwise it closes the location progress dialog
		// that initLocationService opened.
		if (isFinishing())
			return;
		this.initDialog.dismiss();
	}

	@Override
	public void onWSError(Exception e) {
		if (isFinishing())
			return;
		this.initDialog.dismiss();
	}

	@Override
	public void onWSResponse(Object bean) {
		if (isFinishing())
			return;
		this.initDialog.dismiss();
		// The first place returned for the coordinates fills the city field; an empty list leaves
		// it unchanged.
		MeteoLocation locations = (MeteoLocation) bean;
		if (locations.getLocations().size() > 0) {
			city.setText(locations.getLocations().get(0).get("nome"));
		}
	}

	/**
	 * For example, a 900x1200 source cropped to 900x900 gives xScale 1 and yScale 0.75, so the
	 * scale is 1. The scaled image stays 900x1200 with top at -150, and 150 px is trimmed from
	 * both the top and the bottom.
	 */
	public Bitmap scaleCenterCrop(Bitmap source, int newWidth, int newHeight) {
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();

		// Compute the scaling factors to fit the new height and width,
		// respectively.
		// To cover the final image, the final scaling will be the bigger
		// of these two.
		float xScale = (float) newWidth / sourceWidth;
		float yScale = (float) newHeight / sourceHeight;
		float scale = Math.max(xScale, yScale);

		// Now get the size of the source bitmap when scaled
		float scaledWidth = scale * sourceWidth;
		float scaledHeight = scale * sourceHeight;

		// Let's find out the upper left coordinates if the scaled bitmap
		// should be centered in the new size give by the parameters
		float left = (newWidth - scaledWidth) / 2;
		float top = (newHeight - scaledHeight) / 2;

		// The target rectangle for the new, scaled version of the source
		// bitmap will now
		// be
		RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

		// The output keeps the source bitmap's pixel config.
		Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
		Canvas canvas = new Canvas(dest);
		canvas.drawBitmap(source, null, targetRect, null);
		return dest;
	}

	/**
	 * Take a picture and pass results along to onActivityResult()
	 */
	private void takePicture() {
		// Check if the storage permission is already granted.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// The request is asynchronous; the camera opens later from onRequestPermissionsResult
			// if the user grants it.
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					PERMISSION_REQUEST_CODE);
		} else {
			takePictureImpl();
		}
	}

	/**
	 * Take a picture and pass results along to onActivityResult()
	 */
	private void takePictureImpl() {
		// Read-only, shared or unmounted storage cannot receive the photo file, so the user gets a
		// toast instead of the camera.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)
				|| state.equals(Environment.MEDIA_SHARED)
				|| state.equals(Environment.MEDIA_UNMOUNTED)) {
			Toast.makeText(
					this,
					"Impossibile accedere alla SD-Card, se si sta usando il telefono in modalità usb disconnetterlo.",
					Toast.LENGTH_LONG).show();
		}
		else {
			// Camera.
			File pathForPhotoStorage = new File(
					Environment.getExternalStorageDirectory()
							+ File.separator + "skycast" + File.separator);
			// Every shot goes to the same tempPhoto.jpg, so a new photo replaces the previous one.
			pathForPhotoStorage.mkdirs();
			final File photo = new File(pathForPhotoStorage,
					"tempPhoto.jpg");
			// outputFileUri keeps the file URI on every API level because onActivityResult reads
			// its path. From API 24 the camera gets a FileProvider content URI instead, since the
			// platform rejects file URIs passed to other apps.
			outputFileUri = Uri.fromFile(photo);
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			if (Build.VERSION.SDK_INT < 24) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			}
			else {
				Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", photo);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
			}
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// When a system app can handle the capture intent, the intent is pinned to the first
			// one found.
			List<ResolveInfo> resInfoList = this.getPackageManager()
					.queryIntentActivities(intent,
							PackageManager.MATCH_SYSTEM_ONLY);
			if (resInfoList != null && !resInfoList.isEmpty()) {
				intent.setPackage(resInfoList.get(0).activityInfo.packageName);
			}
			// The camera starts only if some activity resolves the intent; otherwise nothing
			// happens.
			if (intent.resolveActivity(getPackageManager()) != null) {
				this.startActivityForResult(intent, PICK_FROM_CAMERA);
			}
		}
	}

	/**
	 * Replaces any existing PNG of that name in the external "skycast" folder. The quality
	 * argument has no effect for PNG. The File is returned even when writing failed, because the
	 * exception is only printed.
	 */
	private File saveBitmap(String fileName, Bitmap bitmap) {
		String newPath = Environment.getExternalStorageDirectory().toString()
				+ File.separator + "skycast" + File.separator + fileName +
				".png";
		File file = new File(newPath);
		if (file.exists())
			file.delete();

		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * A selected item shows the highlight drawable behind its icon, and an unselected one has its
	 * background removed.
	 */
	private void selectWeatherItem(View view, boolean selected) {
		View bg = view.findViewById(R.id.send_weather_item_bg);
		if (selected)
			bg.setBackgroundResource(R.drawable.radio_button_magnitudo_regular_dark);
		else
			bg.setBackground(null);
	}

}
