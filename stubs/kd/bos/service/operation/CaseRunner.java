/*
 * Stand-in for the host platform (not the real one): its entry. It reads a case file (JSON), fills
 * the store, binds the case's plug-ins and validators to the entity operation, runs the operation
 * through OperationServiceImpl and prints, one line each, every validation message, the result and,
 * for each table the run changed, its row count and rows.
 *
 * Case: entity, operation, type (default "operation"), plugins (class names), validators (class
 * names, or {"class", "args"} for constructors with arguments), option (variables), store (rows by
 * entity), data (the operation's rows; a row whose id is stored is loaded and overlaid). Values:
 * "yyyy-MM-dd[ HH:mm:ss]" strings are dates, whole numbers Long, other numbers BigDecimal, objects
 * references, lists of objects entry rows, objects keyed by languages (zh_CN) multilingual texts.
 * bindings (optional): more entity operations the host binds (entity, operation, type, plugins,
 * validators). Constructor arguments: a list of rows becomes rows of the case's entity in the
 * List, Set or array the constructor takes; a list of numbers, Longs.
 * services (optional): {"cloud/app/service": class name}, the other apps' services a call reaches.
 * entities (optional): metadata by entity number, where a job reads it:
 *   {"billtype": key of the bill-type field (makes the entity a bill),
 *    "entries": {entry key: display name},
 *    "fields": {field key, or "entry.field": "display name", or "basedata:name" / "mulilang:name"},
 *    "mustinput": {bill type id: {field key: true or false}}}  (the differential must-input rules)
 */
package kd.bos.service.operation;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DataStore;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.DifferentialControlInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.id.ID;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public final class CaseRunner {

    private CaseRunner() {
    }

    public static void main(String[] args) throws IOException {
        run(Path.of(args[0])).forEach(System.out::println);
    }

    public static List<String> run(Path caseFile) throws IOException {
        return run(Files.readString(caseFile, StandardCharsets.UTF_8));
    }

    public static List<String> run(String caseJson) {
        DataStore.reset();
        EntityMetadataCache.clear();
        ID.reset();
        OperationServiceImpl.clearBindings();
        HRMServiceHelper.clear();
        CodeRuleServiceHelper.reset();
        JSONObject spec = JSON.parseObject(caseJson, Feature.OrderedField);
        String entity = spec.getString("entity");
        String operation = spec.getString("operation");
        JSONObject entities = spec.getJSONObject("entities");
        if (entities != null) {
            entities.forEach((name, meta) -> EntityMetadataCache.put(declare(name, (JSONObject) meta)));
        }
        JSONObject services = spec.getJSONObject("services");
        if (services != null) {
            services.forEach((path, name) -> HRMServiceHelper.register(path, newInstance(name.toString(), entity, new JSONArray())));
        }

        JSONObject store = spec.getJSONObject("store");
        if (store != null) {
            store.forEach((table, rows) -> ((JSONArray) rows).forEach(row -> DataStore.save(toRow(table, (JSONObject) row))));
        }
        DataStore.changedTables().clear();

        bind(spec);
        JSONArray bindings = spec.getJSONArray("bindings");
        if (bindings != null) {
            bindings.forEach(binding -> bind((JSONObject) binding));
        }

        OperateOption option = OperateOption.create();
        JSONObject variables = spec.getJSONObject("option");
        if (variables != null) {
            variables.forEach((key, value) -> option.setVariableValue(key, String.valueOf(value)));
        }
        JSONArray data = spec.getJSONArray("data");
        DynamicObject[] rows = new DynamicObject[data.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = toDataRow(entity, data.getJSONObject(i));
        }

        OperationResult result = new OperationServiceImpl().localInvokeOperation(operation, rows, option);

        List<String> lines = new ArrayList<>();
        for (ValidateResult validateResult : result.getValidateResult().getValidateErrors()) {
            for (OperateErrorInfo info : validateResult.getAllErrorInfo()) {
                lines.add("MESSAGE " + info.getLevel() + " " + entity + " row=" + info.getDataEntityIndex() + " id=" + info.getPkValue()
                        + ": " + info.getMessage().replace("\n", "\\n"));
            }
        }
        lines.add("RESULT success=" + result.isSuccess() + (result.getMessage() == null ? "" : " message=" + result.getMessage()));
        for (String table : DataStore.changedTables()) {
            lines.add("TABLE " + table + " rows=" + DataStore.committedRows(table).size());
            DataStore.committedRows(table).forEach(row -> lines.add("ROW " + table + " " + JSON.toJSONString(toMap(row))));
        }
        return lines;
    }

    /** Binds the plug-ins and validators the spec names to its entity operation. */
    private static void bind(JSONObject spec) {
        String entity = spec.getString("entity");
        String operation = spec.getString("operation");
        List<Supplier<HRDataBaseOp>> plugins = new ArrayList<>();
        JSONArray pluginNames = spec.getJSONArray("plugins");
        if (pluginNames != null) {
            pluginNames.forEach(name -> plugins.add(() -> (HRDataBaseOp) newInstance(name.toString(), entity, new JSONArray())));
        }
        List<Supplier<AbstractValidator>> validators = new ArrayList<>();
        JSONArray validatorSpecs = spec.getJSONArray("validators");
        if (validatorSpecs != null) {
            for (Object validator : validatorSpecs) {
                JSONObject described = validator instanceof JSONObject ? (JSONObject) validator : null;
                String name = described == null ? validator.toString() : described.getString("class");
                JSONArray args = described == null || described.getJSONArray("args") == null ? new JSONArray() : described.getJSONArray("args");
                validators.add(() -> (AbstractValidator) newInstance(name, entity, args));
            }
        }
        OperationServiceImpl.bind(entity, operation, new OperationServiceImpl.Binding(
                spec.getString("type") == null ? "operation" : spec.getString("type"), plugins, validators));
    }

    /** The entity type the case's metadata declares: its bill-type field, entries, fields and rules. */
    private static MainEntityType declare(String name, JSONObject meta) {
        MainEntityType type = meta.containsKey("billtype") ? new BillEntityType(name, meta.getString("billtype")) : new MainEntityType(name);
        JSONObject entries = meta.getJSONObject("entries");
        if (entries != null) {
            entries.forEach((key, caption) -> type.getEntryTypes().put(key, new EntryType(key, new LocaleString(caption.toString()))));
        }
        meta.getJSONObject("fields").forEach((key, spec) -> {
            DynamicObjectType parent = key.contains(".") ? type.getEntryTypes().get(key.substring(0, key.indexOf('.'))) : type;
            String field = key.substring(key.indexOf('.') + 1);
            String[] kind = spec.toString().split(":", 2);
            LocaleString caption = new LocaleString(kind[kind.length - 1]);
            parent.getProperties().put(field, "basedata".equals(kind[0]) ? new BasedataProp(field, parent, caption)
                    : "mulilang".equals(kind[0]) ? new MuliLangTextProp(field, parent, caption) : new FieldProp(field, parent, caption));
        });
        JSONObject rules = meta.getJSONObject("mustinput");
        if (rules != null) {
            rules.forEach((billType, controls) -> ((BillEntityType) type).getDiffControlInfos().put(Long.valueOf(billType),
                    ((JSONObject) controls).entrySet().stream().map(control -> new DifferentialControlInfo(control.getKey(), (Boolean) control.getValue())).toList()));
        }
        return type;
    }

    /** A row of the operation: a stored row with the case's values laid over it, or a new row. */
    private static DynamicObject toDataRow(String entity, JSONObject json) {
        Object id = json.get("id");
        List<DynamicObject> stored = id == null ? List.of() : DataStore.load(entity, List.of(id));
        if (stored.isEmpty()) {
            return toRow(entity, json);
        }
        DynamicObject row = stored.get(0);
        json.forEach((key, value) -> row.set(key, toValue(key, value)));
        return row;
    }

    private static DynamicObject toRow(String entity, JSONObject json) {
        return fill(new DynamicObject(EntityMetadataCache.getDataEntityType(entity)), json);
    }

    private static DynamicObject fill(DynamicObject row, JSONObject json) {
        json.forEach((key, value) -> row.set(key, toValue(key, value)));
        return row;
    }

    private static Object toValue(String key, Object json) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            if (!object.isEmpty() && object.keySet().stream().allMatch(lang -> lang.matches("[a-z]{2}_[A-Z]{2}"))) {
                LocaleString text = new LocaleString(null);
                object.forEach((lang, value) -> text.put(lang, String.valueOf(value)));
                return text;
            }
            return fill(new DynamicObject(new DynamicObjectType(key)), object);
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            if (!array.isEmpty() && array.get(0) instanceof JSONObject) {
                DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(key));
                array.forEach(entry -> fill(rows.addNew(), (JSONObject) entry));
                return rows;
            }
            List<Object> values = new ArrayList<>();
            array.forEach(value -> values.add(toValue(key, value)));
            return values;
        }
        if (json instanceof Integer || json instanceof Long || json instanceof BigInteger) {
            return ((Number) json).longValue();
        }
        if (json instanceof String && ((String) json).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
            try {
                return new SimpleDateFormat(((String) json).length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse((String) json);
            } catch (ParseException e) {
                throw new IllegalArgumentException(json.toString(), e);
            }
        }
        return json;
    }

    /** A new instance of the class, through the constructor that takes the given arguments. */
    private static Object newInstance(String className, String entity, JSONArray args) {
        try {
            for (Constructor<?> constructor : Class.forName(className).getConstructors()) {
                if (constructor.getParameterCount() == args.size()) {
                    Class<?>[] types = constructor.getParameterTypes();
                    Object[] values = new Object[args.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = toArgument(entity, types[i], args.get(i));
                    }
                    return constructor.newInstance(values);
                }
            }
            throw new IllegalArgumentException("no constructor of " + className + " takes " + args.size() + " arguments");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className, e);
        }
    }

    /** Rows become rows of the case's entity; numbers become Longs. */
    private static Object toArgument(String entity, Class<?> type, Object json) {
        if (!(json instanceof JSONArray)) {
            return toValue("", json);
        }
        List<Object> values = new ArrayList<>();
        for (Object element : (JSONArray) json) {
            if (element instanceof JSONObject) {
                values.add(toDataRow(entity, (JSONObject) element));
            } else {
                values.add(toValue("", element));
            }
        }
        if (type.isArray()) {
            return values.toArray(new DynamicObject[0]);
        }
        Collection<Object> collection = Set.class.isAssignableFrom(type) ? new LinkedHashSet<>() : new ArrayList<>();
        collection.addAll(values);
        return collection;
    }

    private static Map<String, Object> toMap(DynamicObject row) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : row.getDataEntityType().getProperties().keySet()) {
            Object value = row.get(key);
            if (value instanceof DynamicObjectCollection) {
                List<Object> entries = new ArrayList<>();
                ((DynamicObjectCollection) value).forEach(entry -> entries.add(toMap(entry)));
                value = entries;
            } else if (value instanceof DynamicObject) {
                value = toMap((DynamicObject) value);
            } else if (value instanceof Date) {
                String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
                value = text.endsWith(" 00:00:00") ? text.substring(0, 10) : text;
            } else if (value instanceof BigDecimal) {
                value = ((BigDecimal) value).toPlainString();
            }
            if (value != null) {
                map.put(key, value);
            }
        }
        return map;
    }
}
