/*
 * Holds one task's server fields as strings, shared by three lists. Open tasks use tempCount and
 * total, the user's own tasks use current and total, and history uses date and status. No field is
 * parsed or validated, so numbers stay text such as "10" or "1,00".
 */
package com.alritix.app.helper.model;

/**
 * One task row from the server: an open task, a task the user did, or a task the user posted.
 */
public class Task {
    /**
     * taskId and id are separate fields. The posted-task adapter passes id, not taskId, as the
     * "tid" extra when a row is tapped.
     */
    private String taskId, id, type, name, packageName, image, keywords, price, tempCount, total, date, status, current;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * tempCount is the done-so-far figure of the open-task row. It is distinct from current, which
     * the posted-task row shows.
     */
    public String getTempCount() {
        return tempCount;
    }

    public void setTempCount(String tempCount) {
        this.tempCount = tempCount;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }
}
