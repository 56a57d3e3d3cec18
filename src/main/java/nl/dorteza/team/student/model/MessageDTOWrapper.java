package nl.dorteza.team.student.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages reply wraps its list in an object, as {"messages": [...]}.
 */
public class MessageDTOWrapper {

    private List<MessageDTO> messages = new ArrayList<>();

    public List<MessageDTO> getMessages() {
        return messages;
    }

    public void setMessages(List<MessageDTO> messages) {
        this.messages = messages;
    }
}
