/*
 * Enforces must-input rules that differ by bill type. For each bill it reads the bill type chosen
 * on the header, looks up the fields that the runtime differential control marks as required for
 * that type, and reports every row where such a field is empty. getMustInputFields builds the
 * required-field table once from BillTypeDifferentialHelper's cached control info and keeps it in
 * mustInputFields, so preparePropertys and validate share the same data. preparePropertys uses the
 * table to load only those fields and the bill type field. validate walks the header entities,
 * validateSingleBill picks each entity's rows that belong to that header, and validateFldValue
 * tests each value and adds messages built by the buildErrMessage overloads.
 */
package kd.hrmp.hrpi.opplugin.web.common.validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.DifferentialControlInfo;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.FieldPos;
import kd.bos.entity.validate.IValidatorHanlder;
import kd.bos.entity.validate.RequiredValidator;
import kd.bos.entity.validate.ValidPromtType;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.servicehelper.BillTypeDifferentialHelper;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;

/**
 * hr基于单据类型差异化的必录校验器
 *
 */
public final class HRBillTypeRequiredValidator extends AbstractValidator {

	/**
	 * Lazily built cache, keyed bill type id -> owning entity name -> field name -> property. It
	 * stays null until getMustInputFields sees a bill entity type, and is then reused for the rest
	 * of this validator's life.
	 */
	private Map<Long, Map<String, Map<String, IDataEntityProperty>>> mustInputFields = null;

	/**
	 * 获取校验实体
	 */
	@Override
	public String getEntityKey() {
		return validateContext.getBillEntityType().getName();
	}

	/**
	 * 设置加载到校验器里的属性字段
	 * 
	 */
	@Override
	public Set<String> preparePropertys() {
		Map<Long, Map<String, Map<String, IDataEntityProperty>>> fields = getMustInputFields();
		// With no required fields (no context, a non-bill entity or no bill type field), the
		// default property set is used rather than an empty set.
		if (fields == null || fields.isEmpty()) {
			return super.preparePropertys();
		}
		Set<String> fldKeys = new HashSet<>();
		// The bill type field is loaded too: validateSingleBill reads it to pick each bill's fields.
		fldKeys.add(((BillEntityType) validateContext.getBillEntityType()).getBillType());
		for (Entry<Long, Map<String, Map<String, IDataEntityProperty>>> billType : fields.entrySet()) {
			for (Entry<String, Map<String, IDataEntityProperty>> entity : billType.getValue().entrySet()) {
				for (Entry<String, IDataEntityProperty> prop : entity.getValue().entrySet()) {
					// Only field names are collected, and the set merges duplicates. For example,
					// a field required for bill types 1 and 2 yields a single key.
					fldKeys.add(prop.getValue().getName());
				}
			}
		}
		return fldKeys;
	}

	/**
	 * 校验方法
	 */
	@Override
	public void validate() {

		// 校验是否需要校验必录项
		if (!validateContext.isCheckMustInput()) {
			// Nothing is checked when the operation has switched off must-input checking.
			return;
		}

		// 按单据类型获取所有的必录字段
		Map<Long, Map<String, Map<String, IDataEntityProperty>>> allFields = getMustInputFields();
		if (allFields == null || allFields.isEmpty()) {
			return;
		}

		// The cast relies on allFields being non-empty, which getMustInputFields only produces for
		// a BillEntityType.
		BillEntityType mainType = (BillEntityType) validateContext.getBillEntityType();

		// 获取单据数据，逐个校验
		for (ExtendedDataEntity headDataEntity : dataEntities) {
			validateSingleBill(mainType, allFields, headDataEntity);
		}

	}

	// 校验单个单据的字段
	private void validateSingleBill(BillEntityType mainType,
			Map<Long, Map<String, Map<String, IDataEntityProperty>>> allFields, ExtendedDataEntity headDataEntity) {
		// The bill type reference is read through the bill type field's name. A bill with no bill
		// type is skipped, not reported.
		DynamicObject billTypeObj = (DynamicObject) headDataEntity.getValue(mainType.getBillType());
		if (billTypeObj == null) {
			return;
		}

		Long billTypeId = (Long) billTypeObj.getPkValue();
		// Bill types with no differential control info are not checked. A type present with an
		// empty inner map passes through but checks nothing.
		if (!allFields.containsKey(billTypeId)) {
			return;
		}

		Map<String, Map<String, IDataEntityProperty>> entityFields = allFields.get(billTypeId);
		for (Entry<String, Map<String, IDataEntityProperty>> entity : entityFields.entrySet()) {

			// This returns matching rows for every bill in the batch, which is why rows are
			// filtered by data entity index below.
			ExtendedDataEntity[] entityRows = validateContext.getExtendedDataEntitySet().FindByEntityKey(entity.getKey());
			for (ExtendedDataEntity entityRow : entityRows) {

				// 只处理当前单据下的子单据数据
				if (entityRow.getDataEntityIndex() != headDataEntity.getDataEntityIndex()) {
					continue;
				}

				// 逐个字段校验
				for (Entry<String, IDataEntityProperty> prop : entity.getValue().entrySet()) {
					validateFldValue(entityRow, prop.getValue());
				}
			}
		}

	}

	// 校验单个字段
	private void validateFldValue(ExtendedDataEntity dataEntity, IDataEntityProperty prop) {

		// 不支持的属性不校验
		if (!(prop instanceof IValidatorHanlder)) {
			// Only IValidatorHanlder properties supply the value comparator used for the empty
			// test.
			return;
		}

		// 获取字段值
		Object fldValue = null;
		if ((prop instanceof BasedataProp) || (prop instanceof RefBillProp)) {
			Object basedataValue = dataEntity.getValue(prop.getName());
			// Basedata and bill references are tested by primary key, which is null when nothing
			// is referenced.
			fldValue = basedataValue != null ? ((DynamicObject) basedataValue).getPkValue() : null;
		} else {
			fldValue = dataEntity.getValue(prop.getName());
		}

		// 多语字段特殊处理
		if (prop instanceof MuliLangTextProp) {
			List<String> mustInputLang = validateContext.getMustInputLang();
			// A null multilingual value skips the per-language check and falls through to the
			// generic empty test below.
			if (fldValue != null) {
				List<String> missingLangs = new ArrayList<>(5);
				for (String lan : mustInputLang) {
					String valuelan = ((ILocaleString) fldValue).get(lan);
					// Each required language with blank text is collected once. For example, with
					// required languages A and B and only A filled, the result is [B].
					if (StringUtils.isBlank(valuelan) && !missingLangs.contains(lan)) {
						missingLangs.add(lan);
					}
				}
				if (!missingLangs.isEmpty()) {
					this.addMessage(dataEntity, buildErrMessage(dataEntity, prop, missingLangs), this.getErrorLevl());
					// Returning here stops a second, generic message being added for the same
					// field.
					return;
				}
			}
		}

		// A true result from compareValue means the value counts as not entered for this property
		// type.
		if (((IValidatorHanlder) prop).getValueComparator().compareValue(fldValue)) {
			String content = buildErrMessage(dataEntity, prop);
			this.addMessage(dataEntity, content, this.getErrorLevl());
		}
	}

	// 获取必录字段
	private Map<Long, Map<String, Map<String, IDataEntityProperty>>> getMustInputFields() {

		// 从缓存中获取
		if (mustInputFields != null) {
			return mustInputFields;
		}

		if (validateContext == null || validateContext.getBillEntityType() == null) {
			// Returning null without caching lets a later call build the table once the context is
			// available.
			return null;
		}

		MainEntityType mainType = validateContext.getBillEntityType();

		// 非单据实体不处理
		if (!(mainType instanceof BillEntityType)) {
			return null;
		}

		// The map is created before the bill type check, so an entity with no bill type field
		// caches an empty map and is not rebuilt.
		mustInputFields = new NullableConcurrentHashMap<>(16);

		// 未配置单据类型字段时直接返回
		if (StringUtils.isBlank(((BillEntityType) mainType).getBillType())) {
			return mustInputFields;
		}

		// 区分pc和mobile(mobile会走一个特殊的参数showscene)
		String showScene = this.getOption().getVariableValue("showscene", "");
		// Mobile and PC forms use separate differential control settings, chosen by the showscene
		// option value "mob".
		boolean isMob = StringUtils.isNotBlank(showScene) && "mob".equals(showScene);

		// 从缓存获取差异化控制对象
		Map<Object, List<DifferentialControlInfo>> map = this.getDifferentialControlInfosFromCache(mainType, isMob);
		for (Entry<Object, List<DifferentialControlInfo>> item : map.entrySet()) {

			// Every bill type gets an entry, even when none of its controls are required.
			mustInputFields.put((Long) item.getKey(), new HashMap<>());

			// 处理每个单据类型的必录项
			for (DifferentialControlInfo control : item.getValue()) {
				// isMustInput可能为null，只处理明确为true的情况
				if (!Boolean.TRUE.equals(control.isMustInput())) {
					continue;
				}
				// The entity-qualified field key is preferred, and the plain field key is used
				// when it is blank. Keys that the entity type does not know are skipped.
				IDataEntityProperty prop = mainType
						.findProperty(StringUtils.isBlank(control.getEntityFieldKey()) ? control.getFieldKey()
								: control.getEntityFieldKey());
				if (prop == null) {
					continue;
				}

				List<AbstractValidator> fldValidators = new ArrayList<>(0);
				if (prop instanceof IValidatorHanlder) {
					fldValidators = ((IValidatorHanlder) prop).getValidators();
				}

				// 是否必录已经被默认校验了则不需要处理
				boolean hasRequiredValidator = false;
				// Fields that already carry a RequiredValidator are left to that validator, so one
				// empty field never produces two messages.
				for (AbstractValidator v : fldValidators) {
					if (v instanceof RequiredValidator) {
						hasRequiredValidator = true;
						break;
					}
				}

				if (hasRequiredValidator) {
					continue;
				}

				// 按所属实体名分组记录必录字段
				if (!mustInputFields.get(item.getKey()).containsKey(prop.getParent().getName())) {
					mustInputFields.get(item.getKey()).put(prop.getParent().getName(), new HashMap<>());
				}

				mustInputFields.get(item.getKey()).get(prop.getParent().getName()).put(prop.getName(), prop);
			}
		}

		return mustInputFields;
	}

	// 从缓存中获取差异化控制信息
	private Map<Object, List<DifferentialControlInfo>> getDifferentialControlInfosFromCache(MainEntityType mainType,
			boolean isMob) {

		return BillTypeDifferentialHelper.getRuntimeDiffControlInfosFromCache(mainType.getName(), isMob);
	}

	/**
	 * Builds the message for an empty ordinary value. Entry fields name the entry, a 1-based row
	 * (row index 0 shows as 1) and the field. Header fields name only the field. The field name
	 * falls back to the property key when it has no display name.
	 */
	private String buildErrMessage(ExtendedDataEntity extDataEntity, IDataEntityProperty prop) {
		LocaleString propDisplayName = prop.getDisplayName();
		String fieldName = propDisplayName == null ? prop.getName() : propDisplayName.toString();

		if (prop.getParent() instanceof EntryType) {
			EntryType entryType = (EntryType) prop.getParent();
			if (prop instanceof SubEntryProp) {
				return String.format(
						ResManager.loadKDString("请填写“%1$s”第%2$s行“%3$s”。", "HRBillTypeRequiredValidator_0",
								"hrmp-hrpi-opplugin", new Object[0]),
						entryType.getDisplayName().toString(), extDataEntity.getRowIndex() + 1, fieldName);
			}

			return String.format(ResManager.loadKDString("请填写“%1$s”第%2$s行“%3$s”字段。",
					"HRBillTypeRequiredValidator_1", "hrmp-hrpi-opplugin", new Object[0]),
					entryType.getDisplayName().toString(), extDataEntity.getRowIndex() + 1, fieldName);
		}

		return String.format(ResManager.loadKDString("请填写“%s”。", "HRBillTypeRequiredValidator_2",
				"hrmp-hrpi-opplugin", new Object[0]), fieldName);
	}

	/**
	 * Builds the message for multilingual values missing in some required languages. As a side
	 * effect, it registers a FieldPos prompt for entry fields that are not subentries and for
	 * header fields.
	 */
	private String buildErrMessage(ExtendedDataEntity extDataEntity, IDataEntityProperty prop,
			List<String> langBillParams) {

		// Merges the missing language codes into one display string used in the message.
		String promptLang = ValidateContext.switchLang(langBillParams);

		LocaleString propDisplayName = prop.getDisplayName();
		String fieldName = propDisplayName == null ? prop.getName() : propDisplayName.toString();
		String errorMsg;

		if (prop.getParent() instanceof EntryType) {
			EntryType entryType = (EntryType) prop.getParent();
			if (prop instanceof SubEntryProp) {
				errorMsg = String.format(
						ResManager.loadKDString("请填写“%1$s”第%2$s行“%3$s”的“%4$s”值。",
								"HRBillTypeRequiredValidator_3", "hrmp-hrpi-opplugin", new Object[0]),
						entryType.getDisplayName().toString(), extDataEntity.getRowIndex() + 1, fieldName, promptLang);
			} else {

				errorMsg = String.format(
						ResManager.loadKDString("请填写“%1$s”第%2$s行“%3$s”字段的“%4$s”值。",
								"HRBillTypeRequiredValidator_4", "hrmp-hrpi-opplugin", new Object[0]),
						entryType.getDisplayName().toString(), extDataEntity.getRowIndex() + 1, fieldName, promptLang);

				String fieldTips = String.format(ResManager.loadKDString("请填写“%1$s”的“%2$s”值。",
						"HRBillTypeRequiredValidator_5", "hrmp-hrpi-opplugin", new Object[0]), fieldName,
						promptLang);

				// The cell prompt carries the short tip, and the full row message is attached
				// through setFullMsg.
				FieldPos fieldPos = new FieldPos(entryType.getName(), extDataEntity.getRowIndex(), prop.getName(),
						fieldTips, ValidPromtType.NOT_NULL.getType(), this.getValidatorId());
				fieldPos.setFullMsg(errorMsg);
				addPromptInfo(fieldPos);
			}
		} else {
			errorMsg = String.format(ResManager.loadKDString("请填写“%1$s”的“%2$s”值。",
					"HRBillTypeRequiredValidator_5", "hrmp-hrpi-opplugin", new Object[0]), fieldName,
					promptLang);

			addPromptInfo(new FieldPos(prop.getName(), errorMsg, ValidPromtType.NOT_NULL.getType(), getValidatorId()));
		}

		return errorMsg;
	}
}
