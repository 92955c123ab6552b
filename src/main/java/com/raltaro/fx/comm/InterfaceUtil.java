/*
 * Holds the request methods and the URLs of every server call and image location the app uses.
 * Each InterfaceUrl pairs a method string with a full URL, and a Msg built from one carries both
 * into Connection. Connection's run() compares that method against GET and POST. Most URLs select
 * a service operation through the interface query parameter of BASE_URL. Others are plain text
 * files fetched straight from INTERFACE_URL. All constants are static and final, so callers share
 * them and append their own query parameters to the URL.
 */
package com.raltaro.fx.comm;

public class InterfaceUtil {
	/* 访问Service接口的方式 */
	public static final String GET = "get";
	public static final String POST = "post";

	/* 服务接口的基本格式 */
	private static final String INTERFACE_URL = "http://api.legalapp.example/";
	/**
	 * An operation name appended to BASE_URL becomes the value of the interface parameter. For
	 * example, "citylist" gives Service.svc?interface=citylist, and callers add further parameters
	 * after it with "&".
	 */
	public static final String BASE_URL = INTERFACE_URL + "Service.svc?interface=";

	/* 获取基础信息 */
	public static final InterfaceUrl GET_CITY_LIST = new InterfaceUrl(GET, BASE_URL + "citylist");
	public static final InterfaceUrl GET_SPECIALTY_LIST = new InterfaceUrl(GET, BASE_URL + "specialtylist");
	/**
	 * These list constants point at static .txt files under INTERFACE_URL rather than at
	 * Service.svc, so they take no interface parameter.
	 */
	public static final InterfaceUrl GET_WORK_YEAR_LIST = new InterfaceUrl(GET, INTERFACE_URL + "workyear.txt");
	public static final InterfaceUrl GET_LANGUAGE_LIST = new InterfaceUrl(GET, INTERFACE_URL + "language.txt");
	public static final InterfaceUrl GET_DIALECT_LIST = new InterfaceUrl(GET, INTERFACE_URL + "dialect.txt");
	public static final InterfaceUrl GET_CHARGE_LIST = new InterfaceUrl(GET, INTERFACE_URL + "charge.txt");
	public static final InterfaceUrl GET_CAUSE_LIST = new InterfaceUrl(GET, BASE_URL + "getcause");// 案由
	public static final InterfaceUrl GET_SHARE_URL_LIST = new InterfaceUrl(GET, INTERFACE_URL + "toshare.txt");// 分享urllist
	/* 用户信息模块 */
	public static final InterfaceUrl LOGIN = new InterfaceUrl(GET, BASE_URL + "login");// 用户登录

	/* 律师信息部分 */
	public static final InterfaceUrl GET_LAWYER_BY_WHERE = new InterfaceUrl(GET, BASE_URL + "getLawyerBywhere");
	public static final InterfaceUrl GET_NEARBY_LAWYER_LIST = new InterfaceUrl(GET, BASE_URL + "getLawyerByLongAndLat");
	public static final InterfaceUrl GET_RECOMMEND_LAWYER_LIST = new InterfaceUrl(GET, BASE_URL + "getRecommendLawyerByCityId");// 推荐律师
	public static final InterfaceUrl GET_LAWYER_BY_MEMBER_ID = new InterfaceUrl(GET, BASE_URL + "getLawyerBymemberId");
	public static final InterfaceUrl GET_MEMBER_BY_MEMBER_ID = new InterfaceUrl(GET, BASE_URL + "getMemberBymemberId");

	/* 查询部分 */
	public static final InterfaceUrl GET_KNOWLEDGE_LIST = new InterfaceUrl(GET, BASE_URL + "knowledgelist");// 法律知识列表
	public static final InterfaceUrl GET_LAW_CASE_LIST = new InterfaceUrl(GET, BASE_URL + "lawcaselist");// 获取案例
	public static final InterfaceUrl GET_DOCUMENT_CATEGORY_LIST = new InterfaceUrl(GET, BASE_URL + "getdocument");// 法律文书分类
	public static final InterfaceUrl GET_ASK_LIST = new InterfaceUrl(GET, BASE_URL + "asklist");// 最新问答

	/* 问答部分 */
	public static final InterfaceUrl GET_ASK_BEFORE_TIME = new InterfaceUrl(GET, BASE_URL + "getAskByTimeLate");// 获取时间之后的问答列表
	public static final InterfaceUrl GET_ASK_AFTER_TIME = new InterfaceUrl(GET, BASE_URL + "getAskByTimeEarty");// 获取时间之前的问答列表
	public static final InterfaceUrl GET_ASK_BY_ASKID = new InterfaceUrl(GET, BASE_URL + "getAskByaskId");// 获取问答详细内容
	/**
	 * This is the same URL as GET_MY_ASK_LIST, so either constant reaches the same operation.
	 */
	public static final InterfaceUrl GET_ASK_BY_MEMBERID = new InterfaceUrl(GET, BASE_URL + "getasklistBymemberId");
	/**
	 * Adding questions, consultations and answers also uses GET, so all data for these calls
	 * travels in the query string the caller appends.
	 */
	public static final InterfaceUrl ADD_ASK = new InterfaceUrl(GET, BASE_URL + "AddAsk");// 添加问题
	public static final InterfaceUrl ADD_CONSULT = new InterfaceUrl(GET, BASE_URL + "AddConsult");// 添加咨询
	public static final InterfaceUrl ADD_ASK_ANSWER = new InterfaceUrl(GET, BASE_URL + "addAskAnswer");// 律师在问答广场回答问题
	public static final InterfaceUrl ADD_CONSULT_ANSWER = new InterfaceUrl(GET, BASE_URL + "addConsultingAnswer");// 律师在会话列表回复用户咨询

	/* 查询部分 */
	public static final InterfaceUrl GET_LAW_CASE_LIST_BY_SPECIALTY = new InterfaceUrl(GET, BASE_URL + "getlawcasebyspecialty");// 通过专业类型获取案例列表
	public static final InterfaceUrl GET_LAW_CASE_LIST_BY_CONDITIONS = new InterfaceUrl(GET, BASE_URL + "searchlawcase");// 查找案例
	public static final InterfaceUrl GET_LAW_CASE_BY_ID = new InterfaceUrl(GET, BASE_URL + "getlawcasebyid");// 通过ID获取案例
	/**
	 * Unlike the other entries, this URL already ends with "&date=", so the caller appends only
	 * the date value itself.
	 */
	public static final InterfaceUrl GET_KNOWLEDGE_LIST_BY_DATE = new InterfaceUrl(GET, BASE_URL + "knowledgelistbydate&date=");// 法律知识列表
	public static final InterfaceUrl GET_KNOWLEDGE_LIST_BY_SPECIALTY = new InterfaceUrl(GET, BASE_URL + "getknowledgebyspecialtyid");// 法律知识列表
	public static final InterfaceUrl GET_KNOWLEDGE_BY_ID = new InterfaceUrl(GET, BASE_URL + "getknowledgebyid");// 获取法律知识
	public static final InterfaceUrl GET_KNOWLEDGE_LIST_BY_CONDITIONS = new InterfaceUrl(GET, BASE_URL + "seachknowledge");// 法律知识列表

	/* 我的法讯 */
	public static final InterfaceUrl GET_MY_ASK_LIST = new InterfaceUrl(GET, BASE_URL + "getasklistBymemberId"); // 通过用户id活的我的问答问题列表
	/**
	 * The newer list uses the Earty endpoint and the older list uses the Late endpoint.
	 */
	public static final InterfaceUrl GET_NEWER_MY_ASK_LIST = new InterfaceUrl(GET, BASE_URL + "getAskByTimeEartyMemberId");// 获取比时间早的用户共享列表
	public static final InterfaceUrl GET_OLDER_MY_ASK_LIST = new InterfaceUrl(GET, BASE_URL + "getAskByTimeLateMemberId");// 获取比时间晚的用户共享列表
	public static final InterfaceUrl GET_LAWYER_ASK_LIST = new InterfaceUrl(GET, BASE_URL + "getaskByLawyer");// 获取律师回答列表

	public static final InterfaceUrl GET_MEMBER_CONSULT_LIST = new InterfaceUrl(GET, BASE_URL + "getconsutByMemberId");// 根据memberid获取用户的咨询列表
	/**
	 * For member consultations, older pairs with the Earty endpoint and newer with the Late
	 * endpoint.
	 */
	public static final InterfaceUrl GET_MEMBER_OLDER_CONSULT_LIST = new InterfaceUrl(GET, BASE_URL + "getconsutByTimeEartyMemberId");// 根据回答的时间获取用户的咨询列表，获取更旧的咨询
	public static final InterfaceUrl GET_MEMBER_NEWER_CONSULT_LIST = new InterfaceUrl(GET, BASE_URL + "getconsutByTimeLateMemberId");// 根据回答的时间获取用户的咨询列表，获取更新的咨询
	public static final InterfaceUrl GET_LAWYER_CONSULT_LIST = new InterfaceUrl(GET, BASE_URL + "getconsutBylawyerId");// 根据律师id获取咨询
	/**
	 * For lawyer consultations the pairing is reversed: older uses the Late endpoint and newer
	 * uses the Earty endpoint. Check the endpoint string before reusing either constant.
	 */
	public static final InterfaceUrl GET_LAWYER_OLDER_CONSULT_LIST = new InterfaceUrl(GET, BASE_URL + "getconsutByTimeLateLawyerId");// 根据咨询时间获取律师的咨询列表，获取比时间早的咨询
	public static final InterfaceUrl GET_LAWYER_NEWER_CONSULT_LIST = new InterfaceUrl(GET, BASE_URL + "getconsutByTimeEartyLawyerId");// 根据咨询时间获取律师的咨询列表，获取比时间晚的咨询
	public static final InterfaceUrl GET_LAWYER_NO_ANSWER_CONSULT_LIST = new InterfaceUrl(GET, BASE_URL + "getconsutNoanswerBylawyerId");// 根据律师id获取未回答的咨询
	public static final InterfaceUrl GET_CONSULT_INFO = new InterfaceUrl(GET, BASE_URL + "getconsutAndAnswerByConsultId");// 根据咨询Id获取咨询信息里面包含回答

	public static final InterfaceUrl SEARCH_LAWS = new InterfaceUrl(GET, BASE_URL + "searchlaws");// 获取查找的法律列表
	/**
	 * The three law lookups (by id, by specialty and the full list) are separate operations,
	 * though each carries the same trailing comment.
	 */
	public static final InterfaceUrl GET_LAW_BY_ID = new InterfaceUrl(GET, BASE_URL + "getlawsbyid");// 统一获取法律接口
	public static final InterfaceUrl GET_LAW_BY_SPECIALTY = new InterfaceUrl(GET, BASE_URL + "getlawsbyspecialty");// 统一获取法律接口
	public static final InterfaceUrl GET_LAW_LIST = new InterfaceUrl(GET, BASE_URL + "lawslist");// 统一获取法律接口

	/********************************** 我的收藏 ****************************/
	public static final InterfaceUrl ADD_COLLECT = new InterfaceUrl(GET, BASE_URL + "AddConllect");// 收藏
	public static final InterfaceUrl DEL_COLLECT = new InterfaceUrl(GET, BASE_URL + "delcollect");// 取消收藏
	public static final InterfaceUrl ADD_USER = new InterfaceUrl(GET, BASE_URL + "addUser");// 添加用户接口
	public static final InterfaceUrl ADD_LAWYER = new InterfaceUrl(GET, BASE_URL + "addLawyer");// 添加律师接口
	public static final InterfaceUrl UPDATE_USER_INFO = new InterfaceUrl(GET, BASE_URL + "UpUser");// 更新用户信息
	public static final InterfaceUrl UPDATE_LAWYER_INFO = new InterfaceUrl(GET, BASE_URL + "UpLawyer");// 更新律师信息
	public static final InterfaceUrl INDEX_HOT = new InterfaceUrl(GET, BASE_URL + "indexHot");// 首页热点
	/**
	 * The home-page column layout is read from a static text file, while the other home-page
	 * blocks are service operations.
	 */
	public static final InterfaceUrl INDEX_INFO = new InterfaceUrl(GET, INTERFACE_URL + "indexcolumn.txt");// 首页栏目
	public static final InterfaceUrl INDEX_ASK = new InterfaceUrl(GET, BASE_URL + "IndexAskByCityId");// 首页问答
	public static final InterfaceUrl INDEX_KNOWLEDGE = new InterfaceUrl(GET, BASE_URL + "indexknowledge");// 首页法律法规
	public static final InterfaceUrl INDEX_LAWYER = new InterfaceUrl(GET, BASE_URL + "indexlawyer"); //首页推荐律师
	/**
	 * Every constant in this class is built with GET, so Connection always takes its get branch
	 * for them and never sends a JSON body.
	 */
	public static final InterfaceUrl GET_COLLECT_LIST_BY_TYPE = new InterfaceUrl(GET, BASE_URL + "getcollectlistbytype"); // 我的收藏

	/********************************** 案件相关 ****************************/
	public static final InterfaceUrl ADD_CASE = new InterfaceUrl(GET, BASE_URL + "AddCases"); // 添加案件
	public static final InterfaceUrl GET_CASE_LIST = new InterfaceUrl(GET, BASE_URL + "getCasesList"); // 获取全国案件列表
	public static final InterfaceUrl GET_CASE_LIST_BY_WHERE = new InterfaceUrl(GET, BASE_URL + "getCasesByWhere"); // 获取正在查找的全国案件列表
	public static final InterfaceUrl GET_LOCAL_CASE_LIST = new InterfaceUrl(GET, BASE_URL + "getCasesByCityId"); // 根据城市Id获取案件列表
	public static final InterfaceUrl GET_CASE_LIST_BY_MEMBER_ID = new InterfaceUrl(GET, BASE_URL + "getCasesBymemberId"); // 根据用户Id获取我的案件列表
	public static final InterfaceUrl GET_CASE_LIST_BY_LAWYER_ID = new InterfaceUrl(GET, BASE_URL + "getCasesByLawyerId"); // 根据律师Id获取律师关注的案件列表
	public static final InterfaceUrl GET_CASE_LIST_BY_STATUS = new InterfaceUrl(GET, BASE_URL + "getCasesByStatu"); // 根据条件获取案件列表
	public static final InterfaceUrl ADD_CASE_ATTENTION = new InterfaceUrl(GET, BASE_URL + "addCasesAttention"); // 添加案件关注
	public static final InterfaceUrl GET_CASE_BY_CASE_ID = new InterfaceUrl(GET, BASE_URL + "getCasesByCaseId"); // 获取案件信息

	/********************************** 统计 ****************************/
	public static final InterfaceUrl SEND_DEVICE_INFO = new InterfaceUrl(GET, BASE_URL + "addstatistics");// 发送手机信息

	// *******************************************************应用信息**********************************************
	public static final InterfaceUrl CHECK_APP_VERSION = new InterfaceUrl(GET, BASE_URL + "getSysVersion");// 检测版本信息
	
	//------------------------------------------------------图片部分----------------------------------
	public static final String FX_URL = "http://www.legalapp.example/";
	/**
	 * Image URLs sit on FX_URL rather than INTERFACE_URL and are not InterfaceUrl objects. Callers
	 * append a file name to them and load the images directly.
	 */
	public static final String IMAGE_BIG_URL = FX_URL + "LawyerImage/";
	/**
	 * The small image lives in the same folder as the big one, with "s_" put in front of the file
	 * name. For example, appending "a.jpg" here gives LawyerImage/s_a.jpg, and IMAGE_BIG_URL gives
	 * LawyerImage/a.jpg.
	 */
	public static final String IMAGE_SMALL_URL = IMAGE_BIG_URL + "s_";
}
