package lib.shared.app.http.response;

/**
 * 发送验证码结果（界面只关心请求是否送达，不读取内容）
 */
public class SendCodeResponse {
}
