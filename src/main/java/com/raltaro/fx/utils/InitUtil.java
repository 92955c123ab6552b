/*
 * Starts one-time loads of the app's reference lists: cities, specialties, document categories,
 * work years, languages, dialects, charges, causes and share URLs. Each initX method first checks
 * its pair of static flags, then asks the matching DAO how many rows are stored. If any rows
 * exist, it marks the list as loaded; otherwise it marks it as loading and runs a Connection on a
 * new thread with that list's handler. isInited reports whether the tracked lists are loaded. The
 * flags are plain unsynchronized statics shared by every caller.
 */
package com.raltaro.fx.utils;

import android.app.Activity;
import android.util.Log;

import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.dao.CauseDao;
import com.raltaro.fx.dao.ChargeDao;
import com.raltaro.fx.dao.CityDao;
import com.raltaro.fx.dao.DialectDao;
import com.raltaro.fx.dao.DocumentCategoryDao;
import com.raltaro.fx.dao.LanguageDao;
import com.raltaro.fx.dao.SpecialtyDao;
import com.raltaro.fx.dao.WorkYearDao;
import com.raltaro.fx.domain.ShareUrlDao;
import com.raltaro.fx.handlers.ShareUrlHandler;
import com.raltaro.fx.handlers.basicDataHandlers.CauseHandler;
import com.raltaro.fx.handlers.basicDataHandlers.ChargeHandler;
import com.raltaro.fx.handlers.basicDataHandlers.CityHandler;
import com.raltaro.fx.handlers.basicDataHandlers.DialectHandler;
import com.raltaro.fx.handlers.basicDataHandlers.DocumentCategoryHandler;
import com.raltaro.fx.handlers.basicDataHandlers.LanguageHandler;
import com.raltaro.fx.handlers.basicDataHandlers.SpecialtyHandler;
import com.raltaro.fx.handlers.basicDataHandlers.WorkYearHandler;

public class InitUtil {

	/**
	 * An Inited flag means the rows are known to be in local storage; this class sets one only
	 * when its DAO count is nonzero.
	 */
	public static boolean isCityInited = false;
	public static boolean isSpecialtyInited = false;
	public static boolean isDocumentCategoryInited = false;
	public static boolean isWorkYearInited = false;
	public static boolean isLanguageInited = false;
	public static boolean isDialectInited = false;
	public static boolean isChargeInited = false;
	public static boolean isCauseInited = false;
	public static boolean isShareUrlInited = false;

	/**
	 * An Initing flag marks a request as started, so repeat calls return early instead of starting
	 * a second download thread. This class never clears them.
	 */
	public static boolean isCityIniting = false;
	public static boolean isSpecialtyIniting = false;
	public static boolean isDocumentCategoryIniting = false;
	public static boolean isWorkYearIniting = false;
	public static boolean isLanguageIniting = false;
	public static boolean isDialectIniting = false;
	public static boolean isChargeIniting = false;
	public static boolean isCauseIniting = false;
	public static boolean isShareUrlIniting = false;

	public static boolean isDeviceInfoSended = false;
	public static boolean isDeviceInfoSending = false;

	/**
	 * isCauseInited is not part of this check, so this can return true while the cause list is
	 * still loading.
	 */
	public static boolean isInited(){
		return isCityInited && isSpecialtyInited && isDocumentCategoryInited
				&& isWorkYearInited && isLanguageInited && isDialectInited
				&& isChargeInited && isShareUrlInited;
	}

	public static void initCity(Activity a) {
		// The check and the later flag set are not atomic, so the guard holds only when calls come
		// from one thread.
		if (isCityInited || isCityIniting) {
			return;
		} else {
			// A nonzero count, for example 300 cities, takes the else branch and marks the list
			// loaded without any request.
			int num = CityDao.selectCityNum(a);
			if (num == 0) {
				// Set before the thread starts, so a second call during the download returns at
				// the guard above; isCityInited stays false on this branch.
				isCityIniting = true;
				CityHandler cityHandler = new CityHandler(a);
				InterfaceUrl url = InterfaceUtil.GET_CITY_LIST;
				Msg msg = new Msg();
				msg.setMethod(url.getMethod());
				msg.setUrl(url.getUrl());
				new Thread(new Connection(msg, cityHandler)).start();
			} else {
				Log.d("loading", "城市列表已存在。共" + num + "条数据。");
				isCityInited = true;
			}
		}
	}

	/**
	 * Same pattern for specialties, counted by SpecialtyDao.selectSpecialtyNum; the handler is
	 * built from the activity alone.
	 */
	public static void initSpecialty(Activity a) {
		if (isSpecialtyInited || isSpecialtyIniting) {
			return;
		} else {
			int num = SpecialtyDao.selectSpecialtyNum(a);
			if (num == 0) {
				isSpecialtyIniting = true;
				SpecialtyHandler specialtyHandler = new SpecialtyHandler(a);
				InterfaceUrl url = InterfaceUtil.GET_SPECIALTY_LIST;
				Msg msg = new Msg();
				msg.setMethod(url.getMethod());
				msg.setUrl(url.getUrl());
				new Thread(new Connection(msg, specialtyHandler)).start();
			} else {
				Log.d("loading", "专业列表已存在。共" + num + "条数据。");
				isSpecialtyInited = true;
			}
		}
	}

	/**
	 * Same pattern for legal document categories, counted by DocumentCategoryDao.selectTotalNum.
	 */
	public static void initDocumentCategory(Activity a) {
		if (isDocumentCategoryInited || isDocumentCategoryIniting) {
			return;
		} else {
			int num = DocumentCategoryDao.selectTotalNum(a);
			if (num == 0) {
				isDocumentCategoryIniting = true;
				DocumentCategoryHandler documentCategoryHandler = new DocumentCategoryHandler(
						a);
				InterfaceUrl url = InterfaceUtil.GET_DOCUMENT_CATEGORY_LIST;
				Msg msg = new Msg();
				msg.setMethod(url.getMethod());
				msg.setUrl(url.getUrl());
				new Thread(new Connection(msg, documentCategoryHandler)).start();
			} else {
				Log.d("loading", "法律文书类型列表已存在。共" + num + "条数据。");
				isDocumentCategoryInited = true;
			}
		}
	}

	/**
	 * Same pattern for work years. Like the remaining lists, its handler is given 0 as the second
	 * argument, as AppUpdater does for AppVersionHandler.
	 */
	public static void initWorkYear(Activity a) {
		if (isWorkYearInited || isWorkYearIniting) {
			return;
		} else {
			int num = WorkYearDao.countTotalNum(a);
			if (num == 0) {
				isWorkYearIniting = true;
				WorkYearHandler workYearHandler = new WorkYearHandler(a, 0);
				InterfaceUrl url = InterfaceUtil.GET_WORK_YEAR_LIST;
				Msg msg = new Msg();
				msg.setMethod(url.getMethod());
				msg.setUrl(url.getUrl());
				new Thread(new Connection(msg, workYearHandler)).start();
			} else {
				Log.d("loading", "执业资历列表已存在。共" + num + "条数据。");
				isWorkYearInited = true;
			}
		}
	}

	/**
	 * Same pattern for languages, counted by LanguageDao.countTotalNum.
	 */
	public static void initLanguage(Activity a) {
		if (isLanguageInited || isLanguageIniting) {
			return;
		} else {
			int num = LanguageDao.countTotalNum(a);
			if (num == 0) {
				isLanguageIniting = true;
				LanguageHandler languageHandler = new LanguageHandler(a, 0);
				InterfaceUrl url = InterfaceUtil.GET_LANGUAGE_LIST;
				Msg msg = new Msg();
				msg.setMethod(url.getMethod());
				msg.setUrl(url.getUrl());
				new Thread(new Connection(msg, languageHandler)).start();
			} else {
				Log.d("loading", "语言列表已存在。共" + num + "条数据。");
				isLanguageInited = true;
			}
		}
	}

	/**
	 * Same pattern for dialects, counted by DialectDao.countTotalNum.
	 */
	public static void initDialect(Activity a) {
		if (isDialectInited || isDialectIniting) {
			return;
		} else {
			int num = DialectDao.countTotalNum(a);
			if (num == 0) {
				isDialectIniting = true;
				DialectHandler dialectHandler = new DialectHandler(a, 0);
				InterfaceUrl url = InterfaceUtil.GET_DIALECT_LIST;
				Msg msg = new Msg();
				msg.setMethod(url.getMethod());
				msg.setUrl(url.getUrl());
				new Thread(new Connection(msg, dialectHandler)).start();
			} else {
				Log.d("loading", "方言列表已存在。共" + num + "条数据。");
				isDialectInited = true;
			}
		}
	}

	/**
	 * Same pattern for charges, counted by ChargeDao.countTotalNum.
	 */
	public static void initCharge(Activity a) {
		if (isChargeInited || isChargeIniting) {
			return;
		} else {
			int num = ChargeDao.countTotalNum(a);
			if (num == 0) {
				isChargeIniting = true;
				ChargeHandler chargeHandler = new ChargeHandler(a, 0);
				InterfaceUrl url = InterfaceUtil.GET_CHARGE_LIST;
				Msg msg = new Msg();
				msg.setMethod(url.getMethod());
				msg.setUrl(url.getUrl());
				new Thread(new Connection(msg, chargeHandler)).start();
			} else {
				Log.d("loading", "收费列表已存在。共" + num + "条数据。");
				isChargeInited = true;
			}
		}
	}

	/**
	 * Same pattern for causes; its flag is set like the others, but isInited does not read it.
	 */
	public static void initCause(Activity a) {
		if (isCauseInited || isCauseIniting) {
			return;
		} else {
			int num = CauseDao.selectCauseNum(a);
			if (num == 0) {
				isCauseIniting = true;
				CauseHandler causeHandler = new CauseHandler(a, 0);
				InterfaceUrl url = InterfaceUtil.GET_CAUSE_LIST;
				Msg msg = new Msg();
				msg.setMethod(url.getMethod());
				msg.setUrl(url.getUrl());
				new Thread(new Connection(msg, causeHandler)).start();
			} else {
				Log.d("loading", "案由列表已存在。共" + num + "条数据。");
				isCauseInited = true;
			}
		}
	}
	
	/**
	 * Same pattern for share URLs, counted by ShareUrlDao.selectTotalNum; unlike causes,
	 * isShareUrlInited is part of isInited.
	 */
	public static void initShareUrl(Activity a) {
		if (isShareUrlInited || isShareUrlIniting) {
			return;
		} else {
			int num = ShareUrlDao.selectTotalNum(a);
			if (num == 0) {
				isShareUrlIniting = true;
				ShareUrlHandler shareUrlHandler = new ShareUrlHandler(a, 0);
				InterfaceUrl url = InterfaceUtil.GET_SHARE_URL_LIST;
				Msg msg = new Msg();
				msg.setMethod(url.getMethod());
				msg.setUrl(url.getUrl());
				new Thread(new Connection(msg, shareUrlHandler)).start();
			} else {
				Log.d("loading", "案由列表已存在。共" + num + "条数据。");
				isShareUrlInited = true;
			}
		}
	}

	public static void sendDeviceInfo(){
		if(isDeviceInfoSended || isDeviceInfoSending){
			return;
		}
	}
}
