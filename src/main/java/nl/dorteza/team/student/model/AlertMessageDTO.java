package nl.dorteza.team.student.model;

/**
 * A notice the server may want shown when a class detail opens. The dialog appears only when
 * showDialog is true.
 */
public class AlertMessageDTO {

    private boolean showDialog = false;
    private String message = "";

    public boolean isShowDialog() {
        return showDialog;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
