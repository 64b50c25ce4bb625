package org.dalvivel.jsonrpc.platform;

/**
 * 延迟任务服务
 * 
 *
 */
public interface DelayService {
    /**
     * 提交一个延迟任务
     * @param r
     * @param delayMills
     */
    void delay(Runnable r, int delayMills);
}
