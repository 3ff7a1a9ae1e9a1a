// Stand-in of the outside payment services (WeChat Pay, Alipay): no money moves here. It answers
// "unpaid" unless a test has called setAnswerPaid(true); nothing in the app calls that setter.
package stubpay;

public class PaymentService {

	public static final String WECHAT = "wechat";
	public static final String ALIPAY = "alipay";

	private static boolean answerPaid = false;

	/** 只给测试用: 让支付服务回答 "已支付" */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	/** 用 channel 支付 amount (元); true 表示已支付 */
	public static boolean pay(String channel, String amount) {
		return answerPaid;
	}
}
