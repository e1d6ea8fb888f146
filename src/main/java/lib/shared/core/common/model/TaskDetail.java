/*
 * Plain holder of one day's progress as four server strings. TaskDetailAdapter reads them, and
 * percent is stored as given rather than derived from current and total.
 */
package lib.shared.core.common.model;

/**
 * Progress of a posted task on one day.
 */
public class TaskDetail {
    private String date, current, total, percent;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }
}
