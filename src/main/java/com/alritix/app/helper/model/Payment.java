/*
 * Plain holder of four server strings for one payment row, kept exactly as received.
 * PaymentAdapter reads them through the getters, and nothing here validates or converts them.
 */
package com.alritix.app.helper.model;

/**
 * One payment or account movement row from the server.
 */
public class Payment {
    private String reference, date, amount, status;

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
