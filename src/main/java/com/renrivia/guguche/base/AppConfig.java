/*
 * Holds the app's server endpoints as mutable static strings that start out null and are filled in
 * once an environment is chosen. initServerType picks the two host bases, the pay-list URL and the
 * two payment callback URLs, then calls initUrl. initUrl rebuilds every other endpoint by
 * appending a fixed path to one of those bases. Code that reads a field before initServerType has
 * run gets null, and calling initUrl alone produces strings that begin with the word null, because
 * Java concatenates a null reference as that text. A few fields hold fixed absolute URLs that
 * neither method touches.
 */
package com.renrivia.guguche.base;

import java.util.ArrayList;
import java.util.List;

public class AppConfig {

    /**
     * These are the values initServerType accepts. Any other value matches neither branch, so the
     * hosts keep whatever they held before the call.
     */
    public static final int SERVER_TYPE_RELEASE = 1;
    public static final int SERVER_TYPE_BETA = 2;

    /**
     * This is the base for almost every API and page endpoint that initUrl builds.
     */
    public static String SERVER_PLATFORM_HTTP_IP = null;
    /**
     * initUrl uses this second base only for the static image paths: ycbg, the home images and the
     * welcome images.
     */
    public static String SERVER_PLATFORM_HTTP_IP_2 = null;

    /**
     * Every endpoint field below stays null until initServerType or initUrl assigns it, so callers
     * must not read them earlier.
     */
    public static String APP_HTTP_GET_SMS_CODE = null; //获取短信验证码
    public static String APP_HTTP_USER_QUICKLY_LOGIN = null; //注册后快速登录
    public static String APP_HTTP_REGISTER = null; //注册
    public static String APP_HTTP_USER_LOGIN = null; //登录
    public static String APP_HTTP_BRANDS_LIST = null; //品牌列表
    public static String APP_HTTP_BRANDS_LETTER_LIST = null; //品牌列表
    public static String APP_HTTP_BRANDS_FAMILY_LIST = null; //品牌族群列表
    public static String APP_HTTP_FILTERS_VEHICLE_LIST = null; //筛选后的车型列表
    public static String APP_HTTP_BRANDS_VEHICLE_LIST = null; //车型列表
    public static String APP_HTTP_SAVEINFORMATIONS = null; //上传用户车辆信息
    public static String APP_HTTP_AREA_LIST = null; //省市地区列表
    public static String APP_HTTP_REPORTLIST = null; //车检报告记录列表
    public static String APP_ESTIMATE_CAR = null; //车辆评估结果地址
    public static String APP_HTTP_ACCOUNTLIST = null; //我的账户列表
    public static String APP_HTTP_PHONEVALIDATE = null; //支付宝充值手机号的验证
    public static String APP_HTTP_XHONEVALIDATE = null; //判断号码是否已被注册
    public static String APP_HTTP_SAVEPWD = null; //修改密码
    public static String APP_HTTP_FEEDBACK = null; //意见反馈
    public static String APP_HTTP_ALIPAYVOSAVE = null; //账户充值
    public static String APP_HTTP_EVALUATE_NUMBER = null; //查询用户评估车辆数和搜索记录
    public static String APP_HTTP_HOME_BOTTOM = null; //获取首页底部广告图
    public static String APP_HTTP_FORGETPWD = null; //忘记密码
    public static String APP_HTTP_VALIDATEVIN = null; //VIN验证
    public static String APP_HTTP_BUYVINREPORT = null; //VIN查询
    public static String APP_HTTP_BRANDFAMILY_FROMVINROPORT = null; //VIN验证更新品牌族群
    public static String APP_HTTP_UPDATEEVALULOG = null; //更新车辆评估记录
    public static String APP_HTTP_URL_REDPACKET_ICON = null; //红包图标地址
    public static String APP_HTTP__GET_NEWVERSION = null; //获取新版本信息
    public static String APP_HTTP_URL_BLANCEREREPORTS = null; //账户变动
    public static String APP_HTTP_URL_COUNTREPORTS = null; //随机号数量查询
    public static String APP_HTTP_URL_GETCUSTOMCODE = null; //验证随机号
    public static String APP_HTTP_URL_UPDATECOMMENTORREADSTATUS = null; //更新评论状态
    public static String APP_HTTP_URL_GETSHAREURL = null; //提交车辆检测所需参数，获取分享url以及评论次数
    public static String APP_HTTP_URL_REPORTDETAIL = null; //车检报告分享url
    /**
     * initUrl does not build the two callback URLs; initServerType sets them itself for each
     * environment.
     */
    public static String APP_HTTP_URL_CALLBACKURL_ALIPAY_RECHARGEACTIVITY = null; //支付宝充值回调url
    public static String APP_HTTP_URL_CALLBACKURL_ALIPAY_PAYACTIVITY = null; //支付宝支付购买车检回调url
    public static String APP_HTTP_URL_SHARE_REGISTER = null; //分享关注公众号url
    public static String APP_HTTP_URL_MY_QR_CODE = null; //我的二维码url
    public static String APP_HTTP_URL_SHARE_REPORT = null; //分享报告url
    public static String APP_HTTP_URL_APP_ICON = null; //分享icon 超链接/app01.jpg
    /**
     * Like the callbacks, initServerType sets this per environment, and initUrl never reassigns
     * it.
     */
    public static String APP_HTTP_URL_PAYLIST = null; //付费流程
    public static String APP_HTTP_URL_CHOOSEBANNERPIC = null; //首页滚动图片
    public static String APP_HTTP_URL_SHOWPUSHMESSAGELIST = null; //首页消息推送列表
    public static String APP_HTTP_URL_DELETEPUSHMESSAGE = null; //删除消息推送
    public static String APP_HTTP_URL_SHOWPUSHMESSAGE = null; //显示消息推送
    /**
     * Fixed when the class loads and not tied to either environment; initUrl leaves it alone.
     */
    public static String APP_HTTP_URL_CANZHI_REPORT = "http://q.eqxiu.com/s/xZiNQuFx"; //参致认证报告
    public static String APP_HTTP_URL_HOTBRAND = null; //热门车型
    public static String APP_HTTP_URL_EVALUATION_PRICE = null; //获取竟拍、直卖价格
    public static String APP_HTTP_URL_EVALUAHISTORY = null; //同步评估记录
    public static String APP_HTTP_SHOWINSURANCELIST=null;//获取用户购买保险
    public static String APP_HTTP_SHOWENDORESMENTSLIST=null;//获取用户批单列表
    public static String APP_HTTP_UPDATECOMMENTFORINSURANCE=null;//新增保单评论接口
    public static String APP_HTTP_INSRUANCE_COMPANIES = null;//获取保险公司集合
    public static String APP_HTTP_POST_INSRUANCE = null;//保险信息接口
    /**
     * initUrl replaces this with a new list on every call, so a reference taken earlier keeps the
     * old entries.
     */
    public static List<String> APP_HTTP_HOME_IMAGEURL = null;//首页图片
    public static String APP_HTTP_POST_ENDORESMENTS = null;//保单信息接口
    public static String APP_HTTP_UPDATECOMMENTFORENDORANCEMENT = null;//批单评论接口
    public static String APP_HTTP_DELETEENDORANCEMENT = null;//删除批单
    public static String APP_HTTP_DELETEINSRUANCE = null;//删除保单
    public static String APP_HTTP_SEARCHEVALULOG = null;//评估记录详情
    public static String APP_HTTP_DELETEEVALULOG = null;//批量删除评估记录
    public static String APP_HTTP_INSURANCEDETAIL = null;//保款详情
    public static String APP_HTTP_BREAKRULESDETAIL = null;//违章详情
    public static String APP_HTTP_MAINTENANCEDETAIL = null;//保养详情
    public static String APP_HTTP_ASSESSDATAIL = null;//评估详情
    /**
     * Fixed when the class loads and the same for both environments, like the report link above.
     */
    public static String APP_HTTP_PINGAN_URL = "http://cmis.etbank.com.cn/wxbank/static/index.html?Page=CarMortgageLoanPre";//平安金融
    public static String APP_HTTP_NEWPRIVATEMESSAGE = null;//最新私信
    public static String APP_HTTP_GETGROWVALUE = null;//获取成长值积分值
    /**
     * Built once when the class loads using double-brace initialisation, an anonymous ArrayList
     * subclass whose instance initialiser adds the four entries. Neither method changes it.
     */
    public static List<String> APP_HTTP_URL_HUANCHE_REPORT = new ArrayList<String>() {
        {
            add("http://m.niwocar.com/app/carlist/1/-1/-1/1");
            add("http://m.niwocar.com/app/carlist/3/-1/-1/1");
            add("http://m.niwocar.com/app/carlist/2/-1/-1/1");
            add("http://m.niwocar.com/app/index");
        }
    };//换车列表报告url
    public static String APP_HTTP_YCBG = null;//ycbg图片地址
    public static String APP_HTTP_ADDINSPECTINFORMATION = null;//上传车辆检测信息
    public static String APP_HTTP_GETLIMITEDREGION = null;//获取配置限行日期
    public static String APP_HTTP_FETCHLIMITEDINFORMATION = null;//获取当前限行车辆信息
    public static String APP_HTTP_RPACKELIST = null;//查询红包金额余额
    public static List<String> APP_WELCOM_IMAGEURL = null;//欢迎页图片url地址
    public static String APP_HTTP_YEARLYINSPECTION = null;//年检相关地址
    public static String APP_HTTP_USEREDPACKET = null;//使用红包
    public static String APP_HTTP_ARTICLELIST = null;//文章列表
    public static String APP_HTTP_RPACKESHARE = null;//分享页面
    public static String APP_HTTP_SHAREREDPACKET = null;//分享到微信朋友圈
    public static String APP_HTTP_SHARE_APK_DOWNLOAD = null;//下载apk url
    public static String APP_HTTP_GET_WECHATPAY_ORDERID = null;//获取微信支付生成的订单id
    public static String APP_HTTP_URL_PINGJIA_DETAILCHARTS = null;//评估价格走势图的地址
    public static String APP_HTTP_URL_PINGJIA_UPLOAD_JOURNEY_HISTORY = null;//评估价格上传行驶历程
    public static String APP_HTTP_URL_GETSELLINGLEADSLIST = null;//买车卖后用户线索列表
    public static String APP_HTTP_URL_GOSELLING = null;//车辆估价
    /**
     * Must run before any endpoint is read. Each branch first sets the hosts and the three URLs
     * that initUrl does not build, and only then calls initUrl, because initUrl derives everything
     * else from the hosts. Reversing that order would bake the previous, possibly null, hosts into
     * every endpoint.
     */
    public static void initServerType(int serverType) {
        if (serverType == SERVER_TYPE_RELEASE) { //线上正式环境
            // In release, the JVM system properties guguche.api, guguche.img and guguche.paylist
            // can override the hosts and the pay list. The second argument is the value used when
            // a property is unset.
            SERVER_PLATFORM_HTTP_IP = System.getProperty("guguche.api", "http://203.0.113.10:8067");
            SERVER_PLATFORM_HTTP_IP_2 = System.getProperty("guguche.img", "http://www.vehicle-service.example");
            APP_HTTP_URL_PAYLIST = System.getProperty("guguche.paylist", "http://www.vehicle-service.example:8192/taocan/app/paylist");
            // Derived from the host assigned just above, so they follow any guguche.api override;
            // for example, host plus /app/notifyPayStatusapp.
            APP_HTTP_URL_CALLBACKURL_ALIPAY_RECHARGEACTIVITY = SERVER_PLATFORM_HTTP_IP + "/app/notifyPayStatusapp";
            APP_HTTP_URL_CALLBACKURL_ALIPAY_PAYACTIVITY = SERVER_PLATFORM_HTTP_IP + "/app/saveProductRecordesgotovinreport";
        } else if (serverType == SERVER_TYPE_BETA) {  //线下测试环境
            // The beta branch uses fixed strings with no system-property override, and its two
            // callback URLs point at a different host from SERVER_PLATFORM_HTTP_IP.
            SERVER_PLATFORM_HTTP_IP = "http://192.168.1.193:8078";
            SERVER_PLATFORM_HTTP_IP_2 = "http://192.168.1.193:83";
            APP_HTTP_URL_PAYLIST = "http://192.168.1.193:8092/taocan/app/paylist";
            APP_HTTP_URL_CALLBACKURL_ALIPAY_RECHARGEACTIVITY = "http://203.0.113.20:8078/app/notifyPayStatusapp";
            APP_HTTP_URL_CALLBACKURL_ALIPAY_PAYACTIVITY = "http://203.0.113.20:8078/app/saveProductRecordesgotovinreport";
        }
        // Runs for every serverType, unknown ones included, and rebuilds all derived URLs from
        // whatever the hosts now hold.
        initUrl();
    }

    /**
     * Builds each URL by plain concatenation of a base and a path, with no separator handling.
     * Every path starts with a slash, so a base ending in a slash would produce a double slash.
     * Calling this again after the hosts change rewrites every field assigned here, while the
     * callback, pay-list and fixed fields stay as they were.
     */
    public static void initUrl() {
        APP_HTTP_GET_SMS_CODE = SERVER_PLATFORM_HTTP_IP + "/app/sendsms";
        APP_HTTP_USER_LOGIN = SERVER_PLATFORM_HTTP_IP + "/app/land";
        APP_HTTP_USER_QUICKLY_LOGIN = SERVER_PLATFORM_HTTP_IP + "/app/quicklyLoginAndroid";
        APP_HTTP_REGISTER = SERVER_PLATFORM_HTTP_IP + "/app/registerandroid";
        APP_HTTP_BRANDS_LIST = SERVER_PLATFORM_HTTP_IP + "/app/brands";
        APP_HTTP_BRANDS_LETTER_LIST = SERVER_PLATFORM_HTTP_IP + "/app/brandletter";
        APP_HTTP_BRANDS_FAMILY_LIST = SERVER_PLATFORM_HTTP_IP + "/app/familylist";
        APP_HTTP_BRANDS_VEHICLE_LIST = SERVER_PLATFORM_HTTP_IP + "/app/vehiclelist";
        APP_HTTP_FILTERS_VEHICLE_LIST = SERVER_PLATFORM_HTTP_IP + "/app/vehicleGTOutPut";
        APP_HTTP_SAVEINFORMATIONS = SERVER_PLATFORM_HTTP_IP + "/app/saveinformations";
        APP_HTTP_AREA_LIST = SERVER_PLATFORM_HTTP_IP + "/app/zoneapi";
        APP_HTTP_REPORTLIST = SERVER_PLATFORM_HTTP_IP + "/app/reportList";
        APP_ESTIMATE_CAR = SERVER_PLATFORM_HTTP_IP + "/h5Evaluate/h5Evaluatedetail";
        APP_HTTP_ACCOUNTLIST = SERVER_PLATFORM_HTTP_IP + "/app/accountlist";
        APP_HTTP_PHONEVALIDATE = SERVER_PLATFORM_HTTP_IP + "/app/phonevalidate";
        APP_HTTP_XHONEVALIDATE = SERVER_PLATFORM_HTTP_IP + "/app/xhonevalidate";
        APP_HTTP_SAVEPWD = SERVER_PLATFORM_HTTP_IP + "/app/savepwd";
        APP_HTTP_FEEDBACK = SERVER_PLATFORM_HTTP_IP + "/app/feedback";
        APP_HTTP_ALIPAYVOSAVE = SERVER_PLATFORM_HTTP_IP + "/app/alipayVOsave";
        APP_HTTP_EVALUATE_NUMBER = SERVER_PLATFORM_HTTP_IP + "/app/evaluateNum";
        APP_HTTP_FORGETPWD = SERVER_PLATFORM_HTTP_IP + "/app/forgetpwd";
        APP_HTTP_VALIDATEVIN = SERVER_PLATFORM_HTTP_IP + "/app/validatevin";
        APP_HTTP_BUYVINREPORT = SERVER_PLATFORM_HTTP_IP + "/app/buyvinreport";
        APP_HTTP__GET_NEWVERSION = SERVER_PLATFORM_HTTP_IP + "/app/getlatestversion";
        APP_HTTP_URL_BLANCEREREPORTS = SERVER_PLATFORM_HTTP_IP + "/app/blancerereports";
        APP_HTTP_URL_COUNTREPORTS = SERVER_PLATFORM_HTTP_IP + "/app/countReports";
        APP_HTTP_URL_GETCUSTOMCODE = SERVER_PLATFORM_HTTP_IP + "/app/getCustomcode";
        APP_HTTP_URL_UPDATECOMMENTORREADSTATUS = SERVER_PLATFORM_HTTP_IP + "/app/updatecommentOrReadStatus";
        APP_HTTP_URL_GETSHAREURL = SERVER_PLATFORM_HTTP_IP + "/app/getShareURL";
        // Unlike most endpoints here, this and the QR-code URL end with a slash, so anything
        // appended forms a new path segment.
        APP_HTTP_URL_SHARE_REGISTER = SERVER_PLATFORM_HTTP_IP + "/share/register/";
        APP_HTTP_URL_MY_QR_CODE = SERVER_PLATFORM_HTTP_IP + "/share/qrcode/";
        // Holds the bare host with no path at all.
        APP_HTTP_URL_SHARE_REPORT = SERVER_PLATFORM_HTTP_IP;
        // The URL ends at the id= query parameter, so the report id is expected to be appended to
        // this prefix.
        APP_HTTP_URL_REPORTDETAIL = SERVER_PLATFORM_HTTP_IP + "/h5/h5showdetail?id=";
        // These two images are served from the first host, whereas ycbg and the image lists use
        // the second.
        APP_HTTP_URL_APP_ICON = SERVER_PLATFORM_HTTP_IP + "/app01.jpg";
        APP_HTTP_URL_REDPACKET_ICON = SERVER_PLATFORM_HTTP_IP + "/hongbao1.jpg";
        APP_HTTP_URL_CHOOSEBANNERPIC = SERVER_PLATFORM_HTTP_IP + "/app/chooseBannerPic";
        APP_HTTP_URL_EVALUATION_PRICE = SERVER_PLATFORM_HTTP_IP + "/app/evaluationVehcilePrice";
        APP_HTTP_URL_EVALUAHISTORY = SERVER_PLATFORM_HTTP_IP + "/app/sychronizingEvaluationHistories";
        APP_HTTP_URL_SHOWPUSHMESSAGELIST = SERVER_PLATFORM_HTTP_IP + "/app/showPushMessageList";
        APP_HTTP_URL_DELETEPUSHMESSAGE = SERVER_PLATFORM_HTTP_IP + "/app/deletePushMessage";
        APP_HTTP_URL_SHOWPUSHMESSAGE = SERVER_PLATFORM_HTTP_IP + "/app/showPushMessage";
        APP_HTTP_URL_HOTBRAND = SERVER_PLATFORM_HTTP_IP + "/app/chooseHotBrandPic";
        APP_HTTP_SHOWINSURANCELIST = SERVER_PLATFORM_HTTP_IP + "/app/showInsuranceList";
        APP_HTTP_SHOWENDORESMENTSLIST = SERVER_PLATFORM_HTTP_IP + "/app/showEndoresmentsList";
        APP_HTTP_UPDATECOMMENTFORINSURANCE=SERVER_PLATFORM_HTTP_IP + "/app/updatecommentForInsurance";
        APP_HTTP_INSRUANCE_COMPANIES=SERVER_PLATFORM_HTTP_IP + "/app/showInsruanceCompanies";
        APP_HTTP_POST_INSRUANCE=SERVER_PLATFORM_HTTP_IP + "/app/postInsurance";
        APP_HTTP_POST_ENDORESMENTS=SERVER_PLATFORM_HTTP_IP + "/app/postEndorsements";
        APP_HTTP_UPDATECOMMENTFORENDORANCEMENT=SERVER_PLATFORM_HTTP_IP + "/app/updatecommentForEndorancement";
        APP_HTTP_DELETEENDORANCEMENT=SERVER_PLATFORM_HTTP_IP + "/app/deleteEndorancement";
        APP_HTTP_DELETEINSRUANCE=SERVER_PLATFORM_HTTP_IP + "/app/deleteInsruance";
        // This one sits under /app1 rather than /app, unlike its neighbours.
        APP_HTTP_SEARCHEVALULOG=SERVER_PLATFORM_HTTP_IP + "/app1/searchEvaluLog";
        APP_HTTP_DELETEEVALULOG=SERVER_PLATFORM_HTTP_IP + "/app/deleteEvaluLog";
        // These four detail pages sit under h5 paths instead of /app.
        APP_HTTP_INSURANCEDETAIL=SERVER_PLATFORM_HTTP_IP + "/h5insure/getNews";
        APP_HTTP_BREAKRULESDETAIL=SERVER_PLATFORM_HTTP_IP + "/h5endorse/getNews";
        APP_HTTP_MAINTENANCEDETAIL=SERVER_PLATFORM_HTTP_IP + "/h5/h5getReport";
        APP_HTTP_ASSESSDATAIL=SERVER_PLATFORM_HTTP_IP + "/h5Evaluate/showH5Evaluatedetail";
        APP_HTTP_BRANDFAMILY_FROMVINROPORT = SERVER_PLATFORM_HTTP_IP + "/app/getBrandFamilyFromVinroport";
        APP_HTTP_UPDATEEVALULOG = SERVER_PLATFORM_HTTP_IP + "/app/updateEvaluLog";
        APP_HTTP_NEWPRIVATEMESSAGE=SERVER_PLATFORM_HTTP_IP + "/app/countNewPrivateMessage";
        APP_HTTP_GETGROWVALUE=SERVER_PLATFORM_HTTP_IP + "/app/getGrowValue";
        APP_HTTP_HOME_BOTTOM = SERVER_PLATFORM_HTTP_IP + "/app/selectBottomPic";
        // Uses SERVER_PLATFORM_HTTP_IP_2, so it follows the image host rather than the API host.
        APP_HTTP_YCBG=SERVER_PLATFORM_HTTP_IP_2 + "/static/images/app/ycbg.png";
        APP_HTTP_ADDINSPECTINFORMATION=SERVER_PLATFORM_HTTP_IP + "/app/addInspectInformation";
        APP_HTTP_GETLIMITEDREGION=SERVER_PLATFORM_HTTP_IP + "/app/getLimitedRegion";
        APP_HTTP_FETCHLIMITEDINFORMATION=SERVER_PLATFORM_HTTP_IP + "/app/fetchLimitedInformation";
        APP_HTTP_RPACKELIST=SERVER_PLATFORM_HTTP_IP+ "/app/rpackeList";
        APP_HTTP_YEARLYINSPECTION=SERVER_PLATFORM_HTTP_IP+ "/app/yearlyInspection";
        // This path sits directly under the host root, without the /app segment.
        APP_HTTP_USEREDPACKET=SERVER_PLATFORM_HTTP_IP+ "/useRpacke";
        APP_HTTP_ARTICLELIST=SERVER_PLATFORM_HTTP_IP+ "/app/articleList";
        APP_HTTP_RPACKESHARE=SERVER_PLATFORM_HTTP_IP+ "/app/rpackeShare";
        APP_HTTP_SHAREREDPACKET=SERVER_PLATFORM_HTTP_IP + "/app/goRob";
        // A fixed absolute link that does not depend on the environment, reassigned the same value
        // on each call.
        APP_HTTP_SHARE_APK_DOWNLOAD="http://a.app.qq.com/o/simple.jsp?pkgname=com.renrivia.guguche";
        APP_HTTP_GET_WECHATPAY_ORDERID=SERVER_PLATFORM_HTTP_IP+ "/app/buyIntegral";
        // Ends with dataText=, so the chart data is expected to be appended as that parameter's
        // value.
        APP_HTTP_URL_PINGJIA_DETAILCHARTS=SERVER_PLATFORM_HTTP_IP+ "/app/detailcharts?dataText=";
        APP_HTTP_URL_PINGJIA_UPLOAD_JOURNEY_HISTORY=SERVER_PLATFORM_HTTP_IP+ "/app/pingjiakeji";
        // These two selling endpoints sit under /selling rather than /app.
        APP_HTTP_URL_GETSELLINGLEADSLIST=SERVER_PLATFORM_HTTP_IP+ "/selling/getSellingLeadsList";
        APP_HTTP_URL_GOSELLING=SERVER_PLATFORM_HTTP_IP+ "/selling/goSell";
        // A fresh list is built on each call, holding four image URLs on the second host in the
        // order they are added.
        APP_HTTP_HOME_IMAGEURL = new ArrayList<String>() {
            {
               add(SERVER_PLATFORM_HTTP_IP_2 + "/static/images/app/gz.png");
               add(SERVER_PLATFORM_HTTP_IP_2 + "/static/images/app/wb.png");
               add(SERVER_PLATFORM_HTTP_IP_2+ "/static/images/app/bx.png");
               add(SERVER_PLATFORM_HTTP_IP_2 + "/static/images/app/wz.png");
            }
        };
        // Likewise rebuilt on each call, with the four welcome images w1 to w4 on the second host.
        APP_WELCOM_IMAGEURL=new ArrayList<String>() {
            {
                add(SERVER_PLATFORM_HTTP_IP_2 + "/static/images/app/welcome/w1.jpg");
                add(SERVER_PLATFORM_HTTP_IP_2 + "/static/images/app/welcome/w2.jpg");
                add(SERVER_PLATFORM_HTTP_IP_2 + "/static/images/app/welcome/w3.jpg");
                add(SERVER_PLATFORM_HTTP_IP_2 + "/static/images/app/welcome/w4.jpg");
            }
        };
    }
}
