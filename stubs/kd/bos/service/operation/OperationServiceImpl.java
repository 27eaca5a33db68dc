/*
 * Stand-in for the host platform (not the real one): runs an operation on rows of an entity with
 * the plug-ins and validators bound to that entity operation. Hooks run in the host's order:
 * onPreparePropertys, onAddValidators, every validator, beginOperationTransaction (new rows to be
 * saved have their ids by then), the save or delete unless cancelled, endOperationTransaction,
 * commit. Rows with an error or fatal message are dropped before the transaction; an exception
 * rolls the operation's writes back. With the option variable onlyvalidate "true" only the
 * validation runs. A new current version of a history-model entity (iscurrentversion, no boid) is
 * saved with its first version: a copy that is not the current version, under the row's id as boid.
 */
package kd.bos.service.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateContext;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public class OperationServiceImpl {

    private static final Map<String, Binding> BINDINGS = new HashMap<>();

    /** What the host's metadata binds to an entity operation: its type, plug-ins and validators. */
    public static final class Binding {

        private final String type;

        private final List<Supplier<HRDataBaseOp>> plugins;

        private final List<Supplier<AbstractValidator>> validators;

        public Binding(String type, List<Supplier<HRDataBaseOp>> plugins, List<Supplier<AbstractValidator>> validators) {
            this.type = type;
            this.plugins = plugins;
            this.validators = validators;
        }
    }

    public static void bind(String entity, String operationKey, Binding binding) {
        BINDINGS.put(entity + "#" + operationKey, binding);
    }

    public static void clearBindings() {
        BINDINGS.clear();
    }

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        String entity = dataEntities.length == 0 ? "" : dataEntities[0].getDataEntityType().getName();
        Binding binding = BINDINGS.getOrDefault(entity + "#" + operationKey,
                new Binding("delete".equals(operationKey) ? "delete" : "save", List.of(), List.of()));
        Map<String, Object> operateMeta = new HashMap<>();
        operateMeta.put("key", operationKey);
        operateMeta.put("type", binding.type);
        OperationResult result = new OperationResult();
        DataStore.begin();
        try {
            List<HRDataBaseOp> plugins = new ArrayList<>();
            for (Supplier<HRDataBaseOp> plugin : binding.plugins) {
                HRDataBaseOp op = plugin.get();
                op.initialize(operateMeta, option, EntityMetadataCache.getDataEntityType(entity), result);
                plugins.add(op);
            }
            PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
            plugins.forEach(op -> op.onPreparePropertys(prepareArgs));
            List<AbstractValidator> validators = new ArrayList<>();
            binding.validators.forEach(validator -> validators.add(validator.get()));
            AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs(validators);
            plugins.forEach(op -> op.onAddValidators(validatorArgs));

            ExtendedDataEntity[] rows = new ExtendedDataEntity[dataEntities.length];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = new ExtendedDataEntity(dataEntities[i], i);
            }
            ValidateContext context = new ValidateContext(entity, operationKey, option, rows);
            for (AbstractValidator validator : validatorArgs.getValidators()) {
                validator.setValidateContext(context);
                validator.preparePropertys();
                validator.validate();
                context.getValidateResults().addValidateError(validator.getValidateResult());
            }
            result.setValidateResult(context.getValidateResults());
            Set<Integer> failed = context.getValidateResults().getErrorDataIndexs();
            List<DynamicObject> passed = new ArrayList<>();
            for (int i = 0; i < dataEntities.length; i++) {
                if (!failed.contains(i)) {
                    passed.add(dataEntities[i]);
                }
            }
            DynamicObject[] processed = passed.toArray(new DynamicObject[0]);
            if (processed.length > 0 && !Boolean.parseBoolean(option.getVariableValue("onlyvalidate"))) {
                if (!"delete".equals(binding.type)) {
                    passed.forEach(DataStore::assignIds);
                }
                BeginOperationTransactionArgs beginArgs = new BeginOperationTransactionArgs(processed);
                plugins.forEach(op -> op.beginOperationTransaction(beginArgs));
                if (!beginArgs.isCancelOperation()) {
                    if ("delete".equals(binding.type)) {
                        List<Object> ids = new ArrayList<>();
                        passed.forEach(row -> ids.add(row.getPkValue()));
                        DataStore.delete(entity, ids);
                        result.getSuccessPkIds().addAll(ids);
                    } else {
                        passed.forEach(row -> result.getSuccessPkIds().add(save(row)));
                    }
                }
                EndOperationTransactionArgs endArgs = new EndOperationTransactionArgs(operationKey, processed);
                plugins.forEach(op -> op.endOperationTransaction(endArgs));
            }
            result.setSuccess(result.isSuccess() && failed.isEmpty());
            DataStore.commit();
        } catch (RuntimeException e) {
            boolean nested = DataStore.isNested();
            DataStore.rollback();
            if (nested) {
                throw e;
            }
            result.setSuccess(false);
            result.setMessage(e.getMessage() == null ? e.toString() : e.getMessage());
        }
        return result;
    }

    private static Object save(DynamicObject row) {
        boolean newCurrentVersion = !row.getDataEntityState().getFromDatabase() && row.getBoolean("iscurrentversion") && row.getLong("boid") == 0L;
        Object id = DataStore.save(row);
        if (newCurrentVersion) {
            DynamicObject version = DataStore.copy(row);
            version.set("id", 0L);
            version.set("boid", id);
            version.set("iscurrentversion", Boolean.FALSE);
            DataStore.save(version);
        }
        return id;
    }
}
