/*
 * Checks that a selected language certificate belongs to the language chosen on the same record,
 * and raises a fatal error when the certificate's language type differs from that language.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.layering;

import java.util.Arrays;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;

public final class PerLgAbilityLanguageValidator extends AbstractLayeringValidator {


    /**
     * 应该加载的字段属性，返回属性名称集合
     */
    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("language.id");
        fields.add("languagecert.id");
        fields.add("languagecert.languagetype.id");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // An empty or missing batch returns at once with no messages.
        if (ObjectUtils.isEmpty(dataEntities)) {
            return;
        }
        Arrays.stream(dataEntities).forEach(de -> {
            DynamicObject dataEntity = de.getDataEntity();
            long languageCertId = dataEntity.getLong("languagecert.id");
            long languageCertLanguageTypeId = dataEntity.getLong("languagecert.languagetype.id");
            long languageId = dataEntity.getLong("language.id");
            // A certificate id of 0 means none is selected, so the record passes whatever its
            // language. Otherwise the ids must match exactly: certificate type 5 with language 7
            // fails, and a certificate paired with an unset language (id 0) also fails.
            if (languageCertId != 0 && languageCertLanguageTypeId != languageId) {
                this.addFatalErrorMessage(de, ResManager.loadKDString("当前语言证书对应的语言种类错误，请修改。", "PerLgAbilityLanguageValidator_0", "hrmp-hrpi-opplugin"));
            }
        });
    }
}
