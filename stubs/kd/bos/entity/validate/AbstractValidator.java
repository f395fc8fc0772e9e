/* Stand-in of the host platform: the base of validators; the host sets the entities, operation and option. */
package kd.bos.entity.validate;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    private ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private String operateKey;
    private String operationName;
    private OperateOption option = new OperateOption();
    private final Set<ExtendedDataEntity> falseDataEntities = new LinkedHashSet<>();
    private final ValidateResult validateResult = new ValidateResult();

    public abstract void validate();

    public void initialize(ExtendedDataEntity[] dataEntities, String operateKey, String operationName,
            OperateOption option) {
        this.dataEntities = dataEntities;
        this.operateKey = operateKey;
        this.operationName = operationName;
        this.option = option;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getOperationName() {
        return operationName;
    }

    public OperateOption getOption() {
        return option;
    }

    public Set<ExtendedDataEntity> getFalseDataEntities() {
        return falseDataEntities;
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }

    /** Whether the host puts the bill number in front of each message. */
    public boolean isAddBillNoForContent() {
        return true;
    }

    protected void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Error);
    }

    protected void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.FatalError);
    }

    protected void addMessage(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
        String billNo = dataEntity.getBillNo();
        String content = isAddBillNoForContent() && billNo != null && !billNo.isEmpty() ? billNo + "：" + message : message;
        validateResult.getMessages().add(new ValidateResult.Message(dataEntity, content, level));
        falseDataEntities.add(dataEntity);
    }
}
