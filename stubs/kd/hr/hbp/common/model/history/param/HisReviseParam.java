/*
 * Stand-in for the host platform (not the real one): the versions of history-model rows to revise.
 */
package kd.hr.hbp.common.model.history.param;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class HisReviseParam {

    private List<DynamicObject> dataList;

    public List<DynamicObject> getDataList() {
        return dataList;
    }

    public void setDataList(List<DynamicObject> dataList) {
        this.dataList = dataList;
    }
}
