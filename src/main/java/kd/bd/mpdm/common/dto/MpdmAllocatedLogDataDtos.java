/*
 * Groups the allocation rows of one source bill under that bill's BOM, product and org. Rows keep
 * the order in which addDataDto appends them.
 */
package kd.bd.mpdm.common.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * 按量取代分配数据：一组对应一张来源单据
 */
public class MpdmAllocatedLogDataDtos {

    private long srcbom;

    private long srcproduct;

    private long srcorg;

    /**
     * Never null, and getDatas returns this same list, so changes made through the returned list
     * change the group.
     */
    private List<MpdmAllocatedLogDataDto> datas = new ArrayList<>(16);

    public Long getSrcbom() {
        return srcbom;
    }

    public void setSrcbom(long srcbom) {
        this.srcbom = srcbom;
    }

    public Long getSrcproduct() {
        return srcproduct;
    }

    public void setSrcproduct(long srcproduct) {
        this.srcproduct = srcproduct;
    }

    public Long getSrcorg() {
        return srcorg;
    }

    public void setSrcorg(long srcorg) {
        this.srcorg = srcorg;
    }

    public List<MpdmAllocatedLogDataDto> getDatas() {
        return datas;
    }

    public void addDataDto(MpdmAllocatedLogDataDto dataDto) {
        datas.add(dataDto);
    }
}
