/*
 * Holds the server base address and the relative paths of every backend endpoint. Callers build a
 * request URL by joining them, as in URL_BOOT + URL_STOP_ZIXUN_ANSWER. Every field is public
 * static and not final, so any code can reassign it at runtime.
 */
package com.galmefen.config;

/**
 * URL的常量类
 */
public class URLConfig {

	/**
	 * Read once, when the class is initialised, from the "galmefen.url_boot" system property, with
	 * a built-in default used when that property is unset. Each path below begins with "/", so
	 * this base must not end with a slash. With a base ending in "/", joining it to
	 * "/galmefen/mobile.php/Mobile/Login" would produce a double slash.
	 */
	public static String URL_BOOT = System.getProperty("galmefen.url_boot", "http://203.0.113.10");

	/* -----------------------用户登陆相关--------------------------*/

	public static String URL_REGISTER = "/galmefen/mobile.php/Mobile/Login/register";
	/**
	 * Login and the related account endpoints all share the "/galmefen/mobile.php/Mobile/" prefix
	 * and differ only in their final segments.
	 */
	public static String URL_LOGIN = "/galmefen/mobile.php/Mobile/Login";
	public static String URL_YANZHENG = "/galmefen/mobile.php/Mobile/Login/sendCode";
	public static String URL_OTHERLOGIN = "/galmefen/mobile.php/Mobile/Login/otherLogin";
	public static String URL_FORGETPWD = "/galmefen/mobile.php/Mobile/Login/forgetPassword";
	/**
	 * Upload endpoint for the user's head image, kept with the login group.
	 */
	public static String URL_UPLOADHEAD = "/galmefen/mobile.php/Mobile/User/uploadHead";

	/* -----------------------物业相关--------------------------- */
	// 获取缴纳物业费的列表
	public static String URL_WUYE_JIAOFEI = "/galmefen/mobile.php/Mobile/Wuye/pay_wuye";

	// 获取此地所有小区的列表
	public static String URL_WUYE_GETXIAOQU = "/galmefen/mobile.php/Mobile/Wuye/get_home";

	// 提交缴纳物业钱
	public static String URL_WUYE_PAY_MONEY = "/galmefen/mobile.php/Mobile/Wuye/pay";
    //选择小区的供应商
	public static String URL_WUYE_GET_HOME = "/galmefen/mobile.php/Mobile/Wuye/get_home";
	/* ----------------------停车宝资讯相关接口---------------------- */

	// 获取最新问题
	public static String URL_STOP_ZIXUN_NEWZIXUN = "/galmefen/mobile.php/Mobile/Consult";

	// 获取我的回答
	public static String URL_STOP_ZIXUN_ANSWER = "/galmefen/mobile.php/Mobile/Consult/reply_list";
	// 点赞
	public static String URL_STOP_ZIXUN_ZAN = "/galmefen/mobile.php/Mobile/Consult/zan";
	// 回复
	public static String URL_STOP_ZIXUN_REPLY = "/galmefen/mobile.php/Mobile/Consult/reply";

	/**
	 * AnswerZiXunFragment does not call this endpoint; NewZiXunFragment POSTs to it with "user_id"
	 * and "info" body fields when the user publishes a question.
	 */
	public static String URL_STOP_ZIXUN_NEWZIXUN_FABU = "/galmefen/mobile.php/Mobile/Consult/add_consult";

	/* ----------------------首页广告商相关接口---------------------- */
	// 首页接口获取的数据，及广告商的列表
	public static String URL_SHOUYE = "/galmefen/mobile.php/Mobile/Index";
	// 点赞
	public static String URL_SHOUYE_ZAN = "/galmefen/mobile.php/Mobile/Index/zan";
	/*-----------------------------地址相关的接口------------------------*/
	//地址列表的url
	public static String URL_ADDRESS_MANAGER = "/galmefen/mobile.php/Address";
	//更新地址的url
	public static String URL_ADDRESS__UPDATA = "/galmefen/mobile.php/Mobile/Address/address_update";
	//删除地址的URL
	public static String URL_ADDRESS_DELETE = "/galmefen/mobile.php/Address/address_del";
	//添加地址的URL
	public static String URL_ADDRESS_ADD = "/galmefen/mobile.php/Mobile/Address/address_add";

	/*-----------------------------服务接口的相关接口地址------------------------*/
	
	//报修
	public static String URL_FUWU_BAOXIU = "/galmefen/mobile.php/Mobile/Wuye/question";
	//开锁
	public static String URL_FUWU_KAISUO = "/galmefen/mobile.php/Mobile/Wuye/unlock";
	//钱包提交波隆币数据
	public static String URL_QIANBAO_CHONGZHI_BOLONGBI = "/galmefen/mobile.php/Mobile/User/money";
	//送水的相关接口
	public static String URL_FUWU_SONGSHUI = "/galmefen/mobile.php/Mobile/Wuye/water";

	//送水获取钱的相关接口
	public static String URL_FUWU_SONGSHUI_PRICE = "/galmefen/mobile.php/Mobile/Wuye/water_pric";
	//钱包签到获取签到的剩余时间
	public static String URL_FUWU_QIANDAO = "/galmefen/mobile.php/Mobile/user/time";
	//帮助中的建议反馈url
	public static String URL_BANGZHU_ADVICE = "/galmefen/mobile.php/Mobile/user/fankui";


	//获取walletActivity的波隆币数值
	public static String URL_GETBOLONGBI = "/galmefen/mobile.php/Mobile/User/moneyNum";

    //钱的先关接口
	public static String URL_BOLONGBI_CHONGZHI_JILU = "/galmefen/mobile.php/Mobile/user/record";

	//在线资讯获取问题的相关接口
	public static String URL_ZIXUN_ONLINE_GETQUESTION = "/galmefen/mobile.php/Mobile/Consult/newques";
	//在线资讯获取回复的相关接口
	public static String URL_ZIXUN_ONLINE_GETREPLY = "/galmefen/mobile.php/Mobile/Consult/newreply";

	//商品列表的相关接口
	public static String URL_SHANGPIN_GOODS_LIST = "/galmefen/mobile.php/Mobile/Goods/goodsList";

	//得到传到所有接口的token
	public static String URL_GETTOKEN = "/galmefen/mobile.php/Mobile/Token/toke";

	//服务中收购废品
	public static String URL_FUWU_FEIPIN_SHOUGOU = "/galmefen/mobile.php/Mobile/Wuye/feipin";
     /**
      * Joined with URL_BOOT like the others, and listed beside URL_FUWU_QIANDAO, which shares the
      * "Mobile/user" path segment.
      */
     public static String URL_FUWU_QIANDAO_ISqIANDAO = "/galmefen/mobile.php/Mobile/user/old_time";

	//得到废品的每斤大价
	public static String URL_FUWU_FEIPIN_DANJIA = "/galmefen/mobile.php/Mobile/Wuye/feipinprice";

}
