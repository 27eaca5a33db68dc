/*
 * Validates appointment-removal records against the employee-position relationship each one
 * references, and fills in the dismissal date where the relationship is still running.
 * checkReference gathers every referenced relationship id, loads them all at once through
 * queryEmpposorgrel, and then checks each record against its loaded relationship. A relationship
 * whose end date is the system maximum date counts as open; any other end date counts as ended.
 * Errors are fatal. The only data change is writing the system maximum date into dismissdate on
 * the record itself.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import com.google.common.collect.Sets;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hrmp.hrpi.business.domain.assigment.service.IEmpPosOrgRelDomainService;

public class AppointRemoveRelsaveOpValidater extends HRDataBaseValidator {

    private static final String EMPPOSREL_ID = "empposrel.id";
    /**
     * The domain service is fetched once per validator instance and used only by
     * queryEmpposorgrel.
     */
    private final IEmpPosOrgRelDomainService empPosOrgRelDomainService = IEmpPosOrgRelDomainService.getInstance();

    @Override
    public void validate() {
        // The parent's base validation runs first, then the relationship checks run on the same
        // batch.
        super.validate();
        this.checkReference(this.getDataEntities());
    }

    private void checkReference(ExtendedDataEntity[] extendedDataEntities) {
        // A set keeps the ids distinct, so records sharing a relationship lead to a single lookup
        // for it.
        Set<Long> empPosRelIdSet = Sets.newHashSetWithExpectedSize(16);
        Arrays.stream(extendedDataEntities).forEach(extendedDataEntity -> empPosRelIdSet.add(extendedDataEntity.getDataEntity().getLong(EMPPOSREL_ID)));
        Map<Long, DynamicObject> empPosRelMap = this.queryEmpposorgrel(empPosRelIdSet);
        Arrays.stream(extendedDataEntities).forEach(extendedDataEntity -> {
            DynamicObject appoint = extendedDataEntity.getDataEntity();
            long empPosRelId = appoint.getLong(EMPPOSREL_ID);
            Date dismissDate = appoint.getDate("dismissdate");
            DynamicObject empPosRel = empPosRelMap.get(empPosRelId);
            // A record whose relationship is empty or not found has nothing to be checked against.
            if (empPosRel == null) {
                return;
            }
            boolean isLatestRecord = empPosRel.getBoolean("islatestrecord");
            boolean isQuitAssignment = empPosRel.getBoolean("isquitassignment");
            Date endDate = empPosRel.getDate("enddate");
            Date sysMaxDate = HRDateTimeUtils.getSysMaxDate();
            // Both dates become LocalDate values in the system default zone, so the open/ended
            // decision compares calendar days and ignores time of day.
            LocalDate localEndDate = endDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            LocalDate localSysMaxDate = sysMaxDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();

            if (localEndDate.isEqual(localSysMaxDate)) {
                // Open, latest and not quit: the dismissal date must be empty or the system
                // maximum day.
                if (isLatestRecord && !isQuitAssignment) {
                    if (dismissDate != null && !dismissDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().isEqual(localSysMaxDate)) {
                        // 关联任职经历为生效中，免职日期需要为空或填写系统最大日期，为空时将按照系统最大日期写入
                        this.addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("关联任职经历为生效中，免职日期需要为空或填写%1$s，为空时将按照%1$s写入。", "AppointRemoveRelsaveOpValidater_1", "hrmp-hrpi-opplugin", new SimpleDateFormat("yyyy-MM-dd").format(sysMaxDate)));
                    } else {
                        // Reached when dismissdate is null or already falls on the maximum day, so
                        // an empty value becomes the system maximum date on the entity being
                        // saved.
                        appoint.set("dismissdate", sysMaxDate);
                    }
                }
                // Open relationships that are latest and quit, or neither latest nor quit, pass
                // both branches without any check.
                if (!isLatestRecord && isQuitAssignment) {
                    if (dismissDate == null || dismissDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().isEqual(localSysMaxDate)) {
                        // 关联任职经历为退出组织分配后或离职后的任职经历，请填写免职日期，且不能为系统最大日期。
                        this.addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("关联任职经历为退出组织分配后或离职后的任职经历，请填写免职日期，且不能为%1$s。", "AppointRemoveRelsaveOpValidater_2", "hrmp-hrpi-opplugin", new SimpleDateFormat("yyyy-MM-dd").format(sysMaxDate)));
                    }
                }
            } else {
                // For ended relationships only an empty dismissal date is rejected. Any filled
                // value is accepted as it stands.
                if (dismissDate == null) {
                    this.addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("关联任职经历为已失效，请填写免职日期。", "AppointRemoveRelsaveOpValidater_0", "hrmp-hrpi-opplugin"));
                }
            }
        });
    }

    private Map<Long, DynamicObject> queryEmpposorgrel(Set<Long> empPosRelIdSet) {
        DynamicObject[] empPosRelDyns = this.empPosOrgRelDomainService.queryEmpPosOrgRels(empPosRelIdSet);
        // Records are keyed by id for the lookup in checkReference. If an id repeats, the merge
        // function keeps the first record.
        return Arrays.stream(empPosRelDyns).collect(Collectors.toMap(empPosRel -> empPosRel.getLong("id"), empPosRel -> empPosRel, (v1, v2) -> v1));
    }
}
