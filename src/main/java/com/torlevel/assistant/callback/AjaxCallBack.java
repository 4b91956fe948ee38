package com.torlevel.assistant.callback;

/**
 * 文件下载的回调，由 DownloadFile 在主线程调用。子类按需覆盖。
 *
 * @param <T> 下载结果的类型
 */
public abstract class AjaxCallBack<T> {

    /** 开始下载 */
    public void onStart() {
    }

    /**
     * 下载进度，大约每秒一次
     *
     * @param count 文件总字节数
     * @param current 已下载的字节数
     */
    public void onLoading(long count, long current) {
    }

    /** 下载被暂停 */
    public void onPause() {
    }

    /** 下载完成 */
    public void onSuccess(T t) {
    }

    /**
     * 下载失败
     *
     * @param t 异常
     * @param strMsg 错误信息，服务器拒绝断点续传时含 "416"
     */
    public void onFailure(Throwable t, String strMsg) {
    }
}
