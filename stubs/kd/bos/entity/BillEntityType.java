/*
 * Stand-in for the host platform (not the real one): the type of a bill, with the key of its
 * bill-type field and the differential control of its fields by bill type id.
 */
package kd.bos.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillEntityType extends MainEntityType {

    private final String billType;

    private final Map<Object, List<DifferentialControlInfo>> diffControlInfos = new HashMap<>();

    public BillEntityType(String name, String billType) {
        super(name);
        this.billType = billType;
    }

    public String getBillType() {
        return billType;
    }

    public Map<Object, List<DifferentialControlInfo>> getDiffControlInfos() {
        return diffControlInfos;
    }
}
