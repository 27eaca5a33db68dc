/*
 * Blocks changes to the report type of relations that are already stored. validate gathers the
 * non-zero ids of the incoming records and fetches their stored reporttype through
 * IEmpSupRelApplicationService in one query. It maps each stored id to its report type id and
 * flags any incoming record whose current report type differs from the stored one.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hrmp.hrpi.business.application.service.IEmpSupRelApplicationService;

public final class EmpSupRelReportTypeValidator extends HRDataBaseValidator {

	@Override
	public Set<String> preparePropertys() {
		Set<String> fieldKeySet = super.preparePropertys();
		fieldKeySet.add("reporttype");

		return fieldKeySet;
	}

	@Override
	public void validate() {
		super.validate();
		// Records with id 0 are not yet stored, so they have nothing to compare against and are
		// left out of the query.
		Set<Long> ids = Arrays.stream(this.getDataEntities()).map(ExtendedDataEntity::getDataEntity)
				.filter((dy) -> {
					return dy.getLong("id") != 0L;
				}).map((dy) -> {
					return dy.getLong("id");
				}).collect(Collectors.toSet());
		if (ids != null && !ids.isEmpty()) {
			DynamicObject[] existDys = IEmpSupRelApplicationService.getInstance().query("reporttype",
					new QFilter[]{new QFilter("id", "in", ids)});
			if (existDys != null && existDys.length != 0) {
				// Keys are the id as a string because each incoming record is looked up later with
				// getString("id").
				Map<String, Long> existReportTypeIdMap = Arrays.stream(existDys).collect(Collectors.toMap((dy) -> {
					return dy.getString("id");
				}, (dy) -> {
					return dy.getLong("reporttype.id");
				}));

				for (ExtendedDataEntity dataEntity : dataEntities) {
					DynamicObject dy = dataEntity.getDataEntity();
					String id = dy.getString("id");
					if (!HRStringUtils.isEmpty(id)) {
						Long existReportTypeId = existReportTypeIdMap.get(id);
						// An id with no stored row counts as new and passes.
						if (existReportTypeId != null) {
							long reportTypeId = dataEntity.getDataEntity().getLong("reporttype.id");
							if (reportTypeId != existReportTypeId) {
								this.addErrorMessage(dataEntity, ResManager.loadKDString("汇报关系类型不允许修改。",
										"EmpSupRelReportTypeValidator_0", "hrmp-hrpi-opplugin", new Object[0]));
							}
						}
					}
				}

			}
		}
	}

}
