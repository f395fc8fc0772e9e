/* Stand-in of the host platform: the messages that one validator gave. */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public class ValidateResult {
    private final List<Message> messages = new ArrayList<>();

    public List<Message> getMessages() {
        return messages;
    }

    /** One message on one data entity. */
    public record Message(ExtendedDataEntity dataEntity, String content, ErrorLevel level) {
    }
}
