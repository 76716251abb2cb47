/*
 * Keeps the progress of one multi-batch task in the "mpdm" app cache, under keys prefixed by a run
 * id (pageOpTime). It stores a list of pending batch names, a total count and one log text per
 * batch. The dispatcher calls setTakCount and addBatch before work starts, and each worker calls
 * setBatchMsg when its batch ends. A poller then calls getAndRemoveBatchMsg, which returns each
 * finished batch's log once and drops the batch from the pending list, so getPercent rises. A
 * separate key per page id holds the current run id, so a new run can find and clearBatch the
 * previous one.
 */
package kd.bd.mpdm.common.meta;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.servicehelper.TimeServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 多批次任务处理暂存类：批次信息、批次日志及任务进度信息
 */
public class MulTaskCache {

    /**
     * Every instance opens the cache under the same name, which is how separate instances built
     * from one run id reach the same entries.
     */
    private IAppCache CACHE = AppCache.get("mpdm");

    /** 任务处理队列，进行中的进度队列 */
    private static final String BATCH_KEY = "BATCH";

    /** 当前任务唯一标识 */
    private String pageOpTime;

    /** 批量任务总数（任务进度） */
    private static final String TAKCOUNT = "TAKCOUNT";

    /** 当前操作时间 */
    private static final String CUROPTIME = "CUROPTIME";

    /** 构造函数 */
    public MulTaskCache() {
    }

    /**
     * The run id prefixes every batch key; the no-argument constructor leaves it null, so only the
     * page-id methods give meaningful keys there.
     */
    public MulTaskCache(String pageOpTime) {
        this.pageOpTime = pageOpTime;
    }

    /** 设置任务处理批次总数 */
    public void setTakCount(int taskCount) {
        String taskCountKey = getTaskCountKey();
        CACHE.put(taskCountKey, taskCount);
    }

    /** 获取任务处理百分比 */
    public int getPercent() {
        Integer takCount = getTakCount();
        // A missing or zero total reports 100.
        if (takCount == null || takCount == 0) {
            return 100;
        }
        String batchListStr = getBatchListKey();
        List<String> batchList = CACHE.get(batchListStr, List.class);
        batchList = batchList == null ? new ArrayList<>(16) : batchList;
        // Integer share of batches no longer pending, e.g. 4 total with 1 pending gives 3*100/4 =
        // 75.
        return (takCount - batchList.size()) * 100 / takCount;
    }

    /** 获取任务处理批次总数 */
    public Integer getTakCount() {
        String taskCountKey = getTaskCountKey();
        return CACHE.get(taskCountKey, Integer.class);
    }

    /** 添加批次 */
    public void addBatch(String batchStr) {
        String batchListStr = getBatchListKey();
        List<String> batchList = CACHE.get(batchListStr, List.class);
        // The list is read, appended and put back whole under the run's key.
        batchList = batchList == null ? new ArrayList<>(16) : batchList;
        batchList.add(batchStr);
        CACHE.put(batchListStr, batchList);
    }

    /** 添加批次并设置批次总数 */
    public void addBatch(List<String> batchStrs) {
        // 添加生成的批次，成功后删除
        String batchListStr = getBatchListKey();
        List<String> batchList = CACHE.get(batchListStr, List.class);
        batchList = batchList == null ? new ArrayList<>(16) : batchList;
        batchList.addAll(batchStrs);
        CACHE.put(batchListStr, batchList);
        // 设置批次总数
        String taskCountKey = getTaskCountKey();
        // The total is set to this call's list size, not to the accumulated list size.
        CACHE.put(taskCountKey, batchStrs.size());
    }

    /** 获取进行中的批次 */
    public List<String> getBatchListStr() {
        String batchListStr = getBatchListKey();
        List<String> batchList = CACHE.get(batchListStr, List.class);
        batchList = batchList == null ? new ArrayList<>(16) : batchList;
        return batchList;
    }

    /** 清除所有批次及其日志、批次总数 */
    public void clearBatch() {
        String batchListStr = getBatchListKey();
        String taskCountKey = getTaskCountKey();
        // Logs are removed while the pending list is still readable, since deleting the list key
        // first would leave their names unknown.
        List<String> batchList = getBatchListStr();
        for (String batch : batchList) {
            String batchMsgKey = getBatchMsgKey(batch);
            CACHE.remove(batchMsgKey);
        }
        CACHE.remove(batchListStr);
        CACHE.remove(taskCountKey);
    }

    /** 设置批次日志 */
    public void setBatchMsg(String batch, String msg) {
        String batchMsgKey = getBatchMsgKey(batch);
        CACHE.put(batchMsgKey, msg);
    }

    /** 获取批次日志 */
    public String getBatchMsg(String batch) {
        String batchMsgKey = getBatchMsgKey(batch);
        return CACHE.get(batchMsgKey, String.class);
    }

    /** 清除批次日志 */
    public void removeBatchMsg(String batch) {
        String batchMsgKey = getBatchMsgKey(batch);
        CACHE.remove(batchMsgKey);
        List<String> batchList = getBatchListStr();
        batchList = batchList == null ? new ArrayList<>(16) : batchList;
        // After the name is removed, the shortened list is stored back, and getPercent reads it.
        batchList.remove(batch);
        String batchListKey = getBatchListKey();
        CACHE.put(batchListKey, batchList);
    }

    /** 获取结果信息-只获取一次 */
    public String getAndRemoveBatchMsg() {
        List<String> batchListStrs = getBatchListStr();
        Iterator<String> iterator = batchListStrs.iterator();
        StringBuilder msgSB = new StringBuilder();
        int percent = 0;
        while (iterator.hasNext()) {
            String batchStr = iterator.next();
            String msg = getBatchMsg(batchStr);
            // A batch without a log is still running and stays pending.
            if (StringUtils.isBlank(msg)) {
                continue;
            }
            // Removing the batch from the cache first lets getPercent count it as done. The
            // iterator removal keeps the local list in step, so with 4 batches the lines read 25%,
            // 50%, and so on.
            removeBatchMsg(batchStr);
            iterator.remove();
            percent = getPercent();
            msgSB.append(TimeServiceHelper.formatUserNow()).append("-").append(msg).append("-").append(percent)
                .append("%\r\n");
        }
        return msgSB.toString();
    }

    /** 获取批次list key */
    private String getBatchListKey() {
        return pageOpTime + BATCH_KEY;
    }

    /** 获取批次msg key */
    private String getBatchMsgKey(String batch) {
        // A batch log key is the run id followed by the batch name.
        return pageOpTime + batch;
    }

    /** 多批次任务处理总数key */
    private String getTaskCountKey() {
        return pageOpTime + TAKCOUNT;
    }

    /** 获取当前页面任务操作时间key */
    private String getPageOpTimeKey(String pageId) {
        return pageId + CUROPTIME;
    }

    public void setPageOpTime(String pageId) {
        String pageOpTimeKey = getPageOpTimeKey(pageId);
        // The run id is the page id followed by the current timestamp, so every dispatch gets
        // fresh keys.
        String pageOpTime = pageId + TimeServiceHelper.getTimeStamp();
        CACHE.put(pageOpTimeKey, pageOpTime);
    }

    public String getPageOpTime(String pageId) {
        String pageOpTimeKey = getPageOpTimeKey(pageId);
        return CACHE.get(pageOpTimeKey, String.class);
    }

}
