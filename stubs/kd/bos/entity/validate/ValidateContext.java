/*
 * Stand-in for the host platform (not the real one): what the validators of one operation share.
 * Its operations always check must-input fields, in the current language (zh_CN).
 */
package kd.bos.entity.validate;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;

public class ValidateContext {

    private final String entityKey;

    private final String operateKey;

    private final OperateOption option;

    private final ExtendedDataEntity[] dataEntities;

    private final ValidateResultCollection validateResults = new ValidateResultCollection();

    private String validatePrefix;

    public ValidateContext(String entityKey, String operateKey, OperateOption option, ExtendedDataEntity[] dataEntities) {
        this.entityKey = entityKey;
        this.operateKey = operateKey;
        this.option = option;
        this.dataEntities = dataEntities;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public ValidateResultCollection getValidateResults() {
        return validateResults;
    }

    /** The field path whose value on the row is put before each message. */
    public String getValidatePrefix() {
        return validatePrefix;
    }

    public void setValidatePrefix(String validatePrefix) {
        this.validatePrefix = validatePrefix;
    }

    public boolean isCheckMustInput() {
        return true;
    }

    /** The languages in which a multilingual must-input field must be filled. */
    public List<String> getMustInputLang() {
        return List.of(LocaleString.CURRENT_LANG);
    }

    /** The languages' names, in Chinese, joined by 、. */
    public static String switchLang(List<String> langs) {
        return langs.stream().map(lang -> Locale.forLanguageTag(lang.replace('_', '-')).getDisplayLanguage(Locale.CHINA))
                .collect(Collectors.joining("、"));
    }

    public MainEntityType getBillEntityType() {
        return EntityMetadataCache.getDataEntityType(entityKey);
    }

    public MainEntityType getSubEntityType() {
        return EntityMetadataCache.getDataEntityType(entityKey);
    }

    public ExtendedDataEntitySet getExtendedDataEntitySet() {
        return new ExtendedDataEntitySet(entityKey, dataEntities);
    }
}
