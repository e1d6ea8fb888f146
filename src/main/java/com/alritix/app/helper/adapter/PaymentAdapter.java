/*
 * Binds Payment objects to row_payment rows, one per list entry, by copying four string fields
 * into the row's text views. The list is kept by reference, not copied, so the caller's later
 * changes show after a notify call.
 */
package com.alritix.app.helper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alritix.app.helper.model.Payment;
import com.alritix.app.mobile.R;

import java.util.List;

/**
 * Rows of payments or account movements: reference, date, amount and status.
 */
public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.ViewHolder> {
    private final Context context;
    private final List<Payment> payments;

    public PaymentAdapter(Context context, List<Payment> payments) {
        this.context = context;
        this.payments = payments;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_payment, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Payment payment = payments.get(position);
        holder.reference.setText(payment.getReference());
        holder.date.setText(payment.getDate());
        // The amount is the server's string after a fixed sign and a space, with no number
        // formatting. A null amount shows the text null.
        holder.amount.setText("\u20ba " + payment.getAmount());
        holder.status.setText(payment.getStatus());
    }

    @Override
    public int getItemCount() {
        return payments.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The four views are looked up once when a row is inflated, so rebinding a recycled row
         * only replaces text.
         */
        final TextView reference, date, amount, status;

        ViewHolder(View view) {
            super(view);
            reference = view.findViewById(R.id.reference);
            date = view.findViewById(R.id.date);
            amount = view.findViewById(R.id.amount);
            status = view.findViewById(R.id.status);
        }
    }
}
