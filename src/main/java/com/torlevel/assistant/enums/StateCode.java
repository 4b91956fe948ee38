/*
 * Lists the status codes as named constants, each holding its code as a string. Most codes have
 * two digits and the rest have four, grouped by leading pairs such as 02, 03, 06, 07 and 08.
 * Matching a code string to a constant needs a loop over values() with getCode, since the
 * constants are not in numeric order and no lookup by code is defined here.
 */
package com.torlevel.assistant.enums;

/**
 * 状态码
 * 
 *
 */
public enum StateCode {
	/**
	 * 成功
	 */
	SUCC("00"),
	/**
	 * 数据库处理出错
	 */
	DATABASE_ERROR("01"),
	/**
	 * 用户账号不存在
	 */
	ACCOUNT_NOT_EXIST("02"),
	/**
	 * 密码错误
	 */
	PASSWORD_ERROR("03"),
	/**
	 * 系统繁忙，请稍后再试
	 */
	SYSTEM_BUSY("04"),
	/**
	 * 参数错误
	 */
	PARAMETER_ERROR("05"),
	/**
	 * 输入密码错误次数过多
	 */
	TOO_MANY_CONSECUTIVE("07"),
	/**
	 * 账号已被锁定
	 */
	HAS_BEEN_LOCKED("08"),
	/**
	 * 异常错误
	 */
	VALUE_ERROR("11"),
	/**
	 * 数据为空
	 */
	DATA_EMPTY("12"),
	/**
	 * 未登录或登录超时
	 */
	ACCESS_TIMEOUT("20"),
	/**
	 * 非法、越权操作
	 */
	ILLEGAL_OPERATION("26"),
	/**
	 * 该账号已经存在
	 */
	ACCOUNT_ALREADY_EXIST("71"),
	/**
	 * 该游戏昵称已经存在
	 */
	NICKNAME_ALREADY_EXIST("72"),
	/**
	 * 游戏昵称包含非法字符
	 */
	NICKNAME_CONTAINS_ILLEGAL_CHARACTERS("82"),
	/**
	 * 登录超时
	 */
	LOGIN_TIMEOUT("88"),
	/**
	 * 服务器暂时不可用
	 */
	SERVICE_CLOSED("99"),
	/**
	 * 评轮已有评论，不能再提交评论了
	 */
	CANNOT_SUBMITTED_FOR_COMMENT("0201"),
	/**
	 * 礼包不存在
	 */
	PACKAGE_NOT_EXIST("0300"),
	/**
	 * 您已领过此礼包
	 */
	PACKAGE_ALREADY_RECEIVE("0301"),
	/**
	 * 该赠礼活动限定贵族及以上用户
	 */
	ONLY_PRIVILEGED_USER_PACKAGE("0302"),
	/**
	 * 抱歉，无使用此赠品卷的条件(余额不足，导致赠品不足条件)
	 */
	NO_EXCHANGE_RIGHTS("0303"),
	/**
	 * 礼包数据不存在
	 */
	NO_PACKAGE_DATA("0304"),
	/**
	 * 余额不足
	 */
	NOT_SUFFICIENT_FUNDS("0305"),
	/**
	 * 操作失败，通知服务器失败
	 */
	NOTIFY_OTHER("0306"),
	/**
	 * 接受礼包失败，通知服务器失败
	 */
	NOTIFY_OTHER_FAILED("0307"),
	/**
	 * 礼包领取完毕
	 */
	PACKAGE_RECEIVE_COMPLETE("0308"),
	/**
	 * 礼包领取错误
	 */
	PACKAGE_RECEIVE_ERROE("0309"),
	/**
	 * 抱歉！仅限已购买【巨龙之城】会员的用户才可参与本次抽奖
	 */
	CANNOT_REPEAT_PARTICIPATE_DRAW("0601"),
	/**
	 * 您已经参加过此主题抽奖一次，无法重复参加
	 */
	CANNOT_PARTICIPATE_LOTTERY("0602"),
	/**
	 * 您无权购买抽奖号
	 */
	CANNOT_BUY_LOTTERY("0603"),
	/**
	 * 超过当天发送次数
	 */
	SEND_TODAY_LIMIT("0802"),
	/**
	 * 发送失败，请稍后再试
	 */
	TRY_SEND_LATER("0803"),
	/**
	 * 验证码错误
	 */
	ERROR_AUTHCODE("0807"),
	/**
	 * 该账户没有绑定手机
	 */
	NOT_BOUND_PHONE_NUMBER("0808"),
	/**
	 * 该账户已经绑定手机
	 */
	ALREADY_BOUND_PHONE_NUMBER("0809"),
	/**
	 * 商品已售罄
	 */
	GOODS_HAVE_BEEN_SOLD_OUT("0701");
	/**
	 * Kept as a String so leading zeros survive, e.g. "0301" stays four characters and never
	 * equals "301".
	 */
	private String code;
	private StateCode(String code) {
		this.code = code;
	}
	public String getCode() {
		return code;
	}
	/**
	 * Enum constants are single shared instances, so calling this changes the code seen by every
	 * user of that constant for the rest of the process.
	 */
	public void setCode(String code) {
		this.code = code;
	}
	
	
}
