/*
 * Groups revised timeline rows by the values of their logical-key fields and attaches to each
 * group the stored rows that share those values. The first row with a given tuple of values
 * triggers one query. Later rows with the same tuple join that group without querying again.
 * Groups come back in the order in which their first row appeared.
 */
package kd.hrmp.hrpi.business.infrastructure.timeline.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.business.infrastructure.timeline.model.EmpPosOrgRelTimelineDataGroup;

/**
 * description：任职经历时间线工具
 */
public final class EmpPosOrgRelTimeLineServiceUtil {

    private EmpPosOrgRelTimeLineServiceUtil() {
    }

    /**
     * 按逻辑主键把修订的记录分组，每组带上数据库中同一逻辑主键的记录
     *
     * @param entityNumber 实体编码
     * @param logicKeys 逻辑主键
     * @param dataEntities 修订的记录
     * @return 时间线数据组
     */
    public static List<EmpPosOrgRelTimelineDataGroup> buildTimeLineDataGroups(String entityNumber, Set<String> logicKeys, List<DynamicObject> dataEntities) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        // LinkedHashMap keeps the groups in the order in which each key tuple was first seen.
        Map<List<Object>, EmpPosOrgRelTimelineDataGroup> groups = new LinkedHashMap<>();
        for (DynamicObject dataEntity : dataEntities) {
            // The tuple's order follows the iteration of logicKeys, which stays fixed for the one
            // Set within this call.
            List<Object> logicValues = new ArrayList<>();
            List<QFilter> filters = new ArrayList<>();
            for (String logicKey : logicKeys) {
                Object value = dataEntity.get(logicKey);
                // 基础资料按ID比较
                value = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
                logicValues.add(value);
                filters.add(new QFilter(logicKey, "=", value));
            }
            // An ArrayList key compares element by element, so two rows with employee 5 and
            // assignment 10 both give [5, 10] and share one group with a single query that loads
            // only id, startdate and enddate. The filters built for a repeated tuple are not used.
            // With an empty logicKeys every row falls under the empty tuple and the one query
            // carries no condition.
            groups.computeIfAbsent(logicValues, key -> new EmpPosOrgRelTimelineDataGroup(
                    Arrays.asList(helper.query("id,startdate,enddate", filters.toArray(new QFilter[0])))))
                    .getModifyList().add(dataEntity);
        }
        return new ArrayList<>(groups.values());
    }
}
