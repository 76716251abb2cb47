/*
 * Four sync outcomes; ordinal() and compareTo follow declaration order, so reordering the
 * constants changes both.
 */
package kd.bd.mpdm.common.consts;

/**
 * 全量物料同步结果同步具体动作
 */
public enum FullSyncAction {
    /**
     * 回写，本地和远程都存在，且本地有、远程无的，需要往远程新增
     */
    WRITEBACK,
    /**
     * 新增。本地普通物料&&计划范围内启用的；
     */
    ADD,
    /**
     * 删除。远程启用的，但是本地不存在；
     */
    DELETE,
    /**
     * 不需处理；
     */
    SKIP;

    private FullSyncAction() {

    }

}
