/*
 * Static helpers shared across the app: dp-to-pixel conversion, great-circle distance between a
 * stored coordinate and a map GeoPoint turned into a coarse label, image URL building and cached
 * downloading, add/remove favorite requests, sharing, URL encoding, the login redirect,
 * region-name assembly from the city table, version lookup and e-mail format checking. The only
 * shared state is the lazily created image downloader. favorite and unfavorite both read the
 * current member from the application object and build a Msg. They start a Connection on a new
 * thread with a collect handler built for the calling activity.
 */
package com.raltaro.fx.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.activities.userActivities.LoginActivity;
import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.dao.CityDao;
import com.raltaro.fx.domain.City;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.handlers.collectHandlers.AddCollectHandler;
import com.raltaro.fx.handlers.collectHandlers.DeleteCollectHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	private static ImageDownloader imageDownloader;

	/**
	 * Scales dp by the screen density and adds 0.5 before truncating, so the result rounds to
	 * nearest: 10.5 dp at density 1.5 gives 15.75 + 0.5 = 16.25, so 16.
	 */
	public static int dip2px(final Context context, final float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * A plain substring test on the raw JSON text, not a parse; only the exact spelling "result":0
	 * with no spaces counts.
	 */
	public static boolean isBlankResult(final String json) {
		if (json.contains("\"result\":0")) {
			return true;
		}

		return false;
	}

	/**
	 * Maps kilometres to a fixed label. 0 is what getDistance returns when coordinates are
	 * missing, so it gets the unknown label. Example: 0.3 km fails < 0.1 but passes < 0.5, giving
	 * the under-500-metre label.
	 */
	public static String getDistanceStr(final double lon, final double lat, final GeoPoint location) {
		final double distance = getDistance(lon, lat, location);

		String distanceStr = "";
		if (distance == 0) {
			distanceStr = "未知";
		} else if (distance < 0.1) {
			distanceStr = "不到100米";
		} else if (distance < 0.5) {
			distanceStr = "不到500米";
		} else if (distance < 1) {
			distanceStr = "不到1公里";
		} else if (distance < 5) {
			distanceStr = "不到5公里";
		} else if (distance < 10) {
			distanceStr = "不到10公里";
		} else if (distance < 15) {
			distanceStr = "不到15公里";
		} else if (distance < 20) {
			distanceStr = "不到20公里";
		} else {
			distanceStr = "20公里以上";
		}
		return distanceStr;
	}

	/**
	 * Returns 0 unless both stored coordinates are non-zero and a location is given, so a point
	 * exactly on the equator or prime meridian counts as missing.
	 */
	public static double getDistance(final double lon, final double lat, final GeoPoint location) {
		double dis = 0;
		if (lon != 0 && lat != 0 && location != null) {
			// GeoPoint holds microdegrees, so 39915000 becomes 39.915 degrees.
			final double lng2 = location.getLongitudeE6() / 1E6;
			final double lat2 = location.getLatitudeE6() / 1E6;

			dis = GetDistance(lat, lon, lat2, lng2);
		}
		return dis;
	}

	private static double rad(final double d) {
		return d * Math.PI / 180.0;
	}

	/**
	 * Haversine great-circle distance; the arguments take latitude first, the reverse of
	 * getDistance, which swaps them when calling here.
	 */
	public static double GetDistance(final double lat1, final double lng1, final double lat2, final double lng2) {
		// Equatorial radius of the Earth in kilometres, which makes the result kilometres.
		final double EARTH_RADIUS = 6378.137;
		final double radLat1 = rad(lat1);
		final double radLat2 = rad(lat2);
		final double a = radLat1 - radLat2;
		final double b = rad(lng1) - rad(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Rounds to four decimals: 1.23456 becomes 12345.6, rounds to 12346, then 1.2346.
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}

	/**
	 * Only null and the empty string are blank; a string of spaces is not.
	 */
	public static boolean isBlank(final String str) {
		if (str == null || "".equals(str)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isNotBlank(final String str) {
		return !isBlank(str);
	}

	/**
	 * Created on first use and reused by every later download.
	 */
	private static ImageDownloader getImageDownloader() {
		if (imageDownloader == null) {
			imageDownloader = new ImageDownloader();
			// set mode as correct
			imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
		}
		return imageDownloader;
	}

	/**
	 * A blank name gives an empty string rather than a URL; otherwise the name is prefixed with s_
	 * under a fixed image path.
	 */
	public static String getImageUrl(final String name) {
		if (isBlank(name)) {
			return "";
		}
		return "http://www.app.example/LawyerImage/s_" + name;
	}

	/**
	 * A blank path leaves the view untouched; only an exception thrown while starting the download
	 * swaps in the default user image.
	 */
	public static void downloadUserImg(final ImageView img, final String iconPath) {
		try {
			if (!Utils.isBlank(iconPath)) {
				final ImageDownloader loader = getImageDownloader();
				loader.download(iconPath, img);
			}
		} catch (final Exception e) {
			img.setImageResource(R.drawable.default_user_img);
			Log.e("Utils.downloadUserImg", "下载图片失败：" + iconPath);
		}
	}

	public final static int BIG_IMAGE = 1;
	public final static int SMALL_IMAGE = 2;

	/**
	 * With no logged-in member this does nothing, whereas favorite sends the user to the login
	 * page.
	 */
	public static void unfavorite(final Activity context, final int collectType, final String collectObjId) {
		final Member currentUser = FxApp.getInstance().getCurrentUser();
		if (currentUser != null) {
			final int memberId = currentUser.getMemberID();
			final InterfaceUrl url = InterfaceUtil.DEL_COLLECT;
			final Msg msg = new Msg();
			msg.setUrl(url.getUrl() + "&memberid=" + memberId + "&type=" + collectType + "&typeId=" + collectObjId);
			msg.setMethod(url.getMethod());

			final DeleteCollectHandler handler = new DeleteCollectHandler(context, collectType);

			// The request runs on its own thread so the caller's thread is not blocked.
			new Thread(new Connection(msg, handler)).start();
		}
	}

	public static void favorite(final Activity activity, final int collectType, final int collectObjId) {
		final Member currentUser = FxApp.getInstance().getCurrentUser();
		if (currentUser != null) {
			final int memberId = currentUser.getMemberID();
			final InterfaceUrl url = InterfaceUtil.ADD_COLLECT;
			final Msg msg = new Msg();
			msg.setUrl(url.getUrl() + "&memberid=" + memberId + "&type=" + collectType + "&typeid=" + collectObjId);
			msg.setMethod(url.getMethod());

			final AddCollectHandler handler = new AddCollectHandler(activity, collectType);

			new Thread(new Connection(msg, handler)).start();
		} else {
			Utils.gotoLoginPage(activity);
		}
	}

	/**
	 * Wraps a plain-text send intent in the system chooser so the user picks the target app.
	 */
	public static void share(final Context context, final String text) {
		final Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("text/plain");
		it.putExtra(Intent.EXTRA_SUBJECT, "分享");
		it.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(it, "分享"));
	}

	/**
	 * Null input and an encoding failure both yield an empty string.
	 */
	public static String encode(final String str) {
		try {
			if (str == null) {
				return "";
			} else {
				return URLEncoder.encode(str, "UTF-8");
			}
		} catch (final UnsupportedEncodingException e) {
			Log.e("Utils decode", "error");
			e.printStackTrace();
		}
		return "";
	}

	public static void gotoLoginPage(final Context context) {
		final Intent i = new Intent(context, LoginActivity.class);
		Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
		context.startActivity(i);
	}

	/**
	 * Walks up at most two parent links, prefixing each ancestor's name with no separator: a town
	 * whose parent is a city whose parent is a province gives province + city + town. Id 0 gives
	 * an empty string, and a missing row stops the walk with what was built so far.
	 */
	public static String getCityAddress(final Context context, final int cityId) {
		String address = "";
		if (cityId == 0) {
			return address;
		}
		final City c1 = CityDao.selectById(context, cityId);
		if (c1 != null) {
			address = c1.getCityName();

			if (c1.getParentid() != 0) {
				final City c2 = CityDao.selectById(context, c1.getParentid());
				if (c2 != null) {
					address = c2.getCityName() + address;

					if (c2.getParentid() != 0) {
						final City c3 = CityDao.selectById(context, c2.getParentid());
						if (c3 != null) {
							address = c3.getCityName() + address;
						}
					}
				}
			}
		}
		return address;
	}

	/**
	 * Looks up a fixed package name; any failure or empty name yields an empty string.
	 */
	public static String getAppVersionName(final Context context) {
		String versionName = "";
		try {
			final PackageManager pckMan = context.getPackageManager();
			final PackageInfo packageInfo = pckMan.getPackageInfo("com.raltaro.fx", 0);
			versionName = packageInfo.versionName;
			if (TextUtils.isEmpty(versionName)) {
				versionName = "";
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static boolean checkEmail(final String email) {
		boolean flag = false;
		try {
			final String check = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			final Pattern regex = Pattern.compile(check);
			final Matcher matcher = regex.matcher(email);
			flag = matcher.matches();
		} catch (final Exception e) {
			Log.e("Util.checkEmail", "验证邮箱地址错误");
		}
		return flag;
	}

}
