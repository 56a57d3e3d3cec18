package nl.dorteza.team.student.model;

/**
 * The login request body, written to JSON as {"email": ..., "password": ...}.
 */
public class JsonLogin {

    private final String email;
    private final String password;

    public JsonLogin(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
