/*
 * Stand-in of the host platform: plays the host's part in one operation. It reads one JSON input (see README),
 * fills the store, runs the plug-in's hooks and the validators in the host's order and prints what came out.
 */
package kd.bos.runner;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.interaction.KDInteractionException;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.DataStore;

public class OperationRunner {

    /** What one operation produced. */
    public static class Result {
        public final List<String> messages = new ArrayList<>();
        public String interaction;
        public String error;
        public DynamicObject[] rows;
        public String output;
        public OperateOption option;
    }

    public static void main(String[] args) throws Exception {
        System.out.print(run(Files.readString(Path.of(args[0]), StandardCharsets.UTF_8)).output);
    }

    public static synchronized Result run(String inputJson) throws ReflectiveOperationException {
        JsonObject input = JsonParser.parseString(inputJson).getAsJsonObject();
        String entity = input.get("entity").getAsString();
        String operateKey = input.get("operation").getAsString();
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        MainEntityType.Operation operation = type.getOperations().get(operateKey);
        Result result = new Result();

        DataStore.reset();
        DB.reset();
        for (Map.Entry<String, JsonElement> table : entries(input, "store")) {
            List<DynamicObject> rows = new ArrayList<>();
            table.getValue().getAsJsonArray().forEach(row -> rows.add(toObject(row.getAsJsonObject(), null)));
            DataStore.save(table.getKey(), rows.toArray(new DynamicObject[0]));
        }
        for (Map.Entry<String, JsonElement> table : entries(input, "sql")) {
            for (JsonElement row : table.getValue().getAsJsonArray()) {
                Map<String, Object> values = toObject(row.getAsJsonObject(), null).getValues();
                String marks = String.join(",", values.keySet().stream().map(k -> "?").toList());
                DB.execute("insert into " + table.getKey() + " (" + String.join(",", values.keySet()) + ") values (" + marks + ")",
                    values.values().toArray());
            }
        }
        OperateOption option = new OperateOption();
        entries(input, "variables").forEach(e -> option.setVariableValue(e.getKey(), e.getValue().getAsString()));
        result.option = option;
        List<ExtendedDataEntity> passed = new ArrayList<>();
        for (JsonElement row : input.getAsJsonArray("dataEntities")) {
            DynamicObject dataEntity = toObject(row.getAsJsonObject(), type);
            dataEntity.getDataEntityState().setFromDatabase(DataStore.contains(entity, dataEntity.getLong("id")));
            passed.add(new ExtendedDataEntity(dataEntity));
        }

        AbstractOperationServicePlugIn plugIn = null;
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        if (input.has("plugin")) {
            plugIn = (AbstractOperationServicePlugIn) Class.forName(input.get("plugin").getAsString())
                .getDeclaredConstructor().newInstance();
            plugIn.setBillEntityType(type);
            plugIn.onPreparePropertys(new PreparePropertysEventArgs());
            plugIn.onAddValidators(validators);
        }
        if (input.has("validators")) {
            for (JsonElement name : input.getAsJsonArray("validators")) {
                validators.addValidator((AbstractValidator) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
            }
        }
        try {
            for (AbstractValidator validator : validators.getValidators()) {
                if (passed.isEmpty()) {
                    break;
                }
                validator.initialize(passed.toArray(new ExtendedDataEntity[0]), operateKey,
                    operation == null ? operateKey : operation.name, option);
                try {
                    validator.validate();
                } finally {
                    for (ValidateResult.Message m : validator.getValidateResult().getMessages()) {
                        result.messages.add("[" + m.level() + "] " + m.content());
                    }
                }
                passed.removeAll(validator.getFalseDataEntities());
            }
            if (!passed.isEmpty()) {
                DynamicObject[] dataEntities = passed.stream().map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
                if (operation != null && operation.field != null) {
                    for (DynamicObject dataEntity : dataEntities) {
                        dataEntity.set(operation.field, operation.value);
                    }
                }
                if (plugIn != null) {
                    plugIn.beforeExecuteOperationTransaction(new BeforeOperationArgs(operateKey, dataEntities));
                    plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(dataEntities));
                }
                if (operation != null && operation.save) {
                    DataStore.save(entity, dataEntities);
                }
                // The run ends after endOperationTransaction: afterExecuteOperationTransaction,
                // which the platform calls once the transaction has committed, is never called in
                // this stub.
                if (plugIn != null) {
                    plugIn.endOperationTransaction(new EndOperationTransactionArgs(dataEntities));
                }
            }
        } catch (KDInteractionException e) {
            Map<String, Object> parameter = e.getInteractionContext().getCustShowParameter();
            result.interaction = e.getSponsor() + " | " + parameter.get("title") + " | " + parameter.get("errorMsg");
        } catch (KDBizException e) {
            result.error = e.getMessage();
        }
        result.rows = DataStore.query(entity, null, null);
        result.output = print(result, input);
        return result;
    }

    private static String print(Result result, JsonObject input) {
        StringJoiner out = new StringJoiner("\n", "", "\n");
        result.messages.forEach(out::add);
        if (result.interaction != null) {
            out.add("interaction: " + result.interaction);
        }
        if (result.error != null) {
            out.add("exception: " + result.error);
        }
        List<String> shown = new ArrayList<>(List.of(input.get("entity").getAsString()));
        if (input.has("show")) {
            input.getAsJsonArray("show").forEach(e -> shown.add(e.getAsString()));
        }
        for (String entity : shown) {
            out.add("rows of " + entity + ":");
            for (DynamicObject row : DataStore.query(entity, null, null)) {
                out.add(new GsonBuilder().disableHtmlEscaping().serializeNulls().create().toJson(toPlain(row)));
            }
        }
        return out.toString();
    }

    private static Iterable<Map.Entry<String, JsonElement>> entries(JsonObject input, String key) {
        return input.has(key) ? input.getAsJsonObject(key).entrySet() : List.of();
    }

    /** A JSON object as a data entity: objects are referenced entities, arrays of objects entry rows. */
    public static DynamicObject toObject(JsonObject json, MainEntityType type) {
        DynamicObject object = new DynamicObject(type);
        json.entrySet().forEach(e -> object.set(e.getKey(), toValue(e.getValue())));
        return object;
    }

    private static Object toValue(JsonElement json) {
        if (json.isJsonNull()) {
            return null;
        }
        if (json.isJsonObject()) {
            return toObject(json.getAsJsonObject(), null);
        }
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            if (array.size() > 0 && array.get(0).isJsonObject()) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                array.forEach(e -> rows.add((DynamicObject) toValue(e)));
                return rows;
            }
            List<Object> values = new ArrayList<>();
            array.forEach(e -> values.add(toValue(e)));
            return values;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            BigDecimal number = primitive.getAsBigDecimal();
            return number.scale() <= 0 ? (Object) number.longValueExact() : number;
        }
        return primitive.getAsString();
    }

    private static Object toPlain(Object value) {
        if (value instanceof DynamicObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((DynamicObject) value).getValues().forEach((k, v) -> map.put(k, toPlain(v)));
            return map;
        }
        if (value instanceof List) {
            return ((List<?>) value).stream().map(OperationRunner::toPlain).toList();
        }
        if (value instanceof Date) {
            String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
            return text.endsWith(" 00:00:00") ? text.substring(0, 10) : text;
        }
        return value;
    }
}
