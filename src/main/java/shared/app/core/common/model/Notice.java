/*
 * Three strings per notice: message and date are shown in the row, and url is parsed and opened
 * when the row is tapped.
 */
package shared.app.core.common.model;

/**
 * One notice from the server, with the page a tap opens.
 */
public class Notice {
    private String message, date, url;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
