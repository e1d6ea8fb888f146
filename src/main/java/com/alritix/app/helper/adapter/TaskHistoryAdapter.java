/*
 * Binds Task objects to row_task_history rows, showing date, name, price and status for each task
 * in the list passed in. No click handling is attached, so these rows are display only.
 */
package com.alritix.app.helper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alritix.app.helper.model.Task;
import com.alritix.app.mobile.R;

import java.util.List;

/**
 * Rows of the tasks the user did: date, name, price and status.
 */
public class TaskHistoryAdapter extends RecyclerView.Adapter<TaskHistoryAdapter.ViewHolder> {
    private final Context context;
    private final List<Task> tasks;

    public TaskHistoryAdapter(Context context, List<Task> tasks) {
        this.context = context;
        this.tasks = tasks;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_task_history, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Task task = tasks.get(position);
        holder.date.setText(task.getDate());
        holder.name.setText(task.getName());
        // The price stays the server's string behind a fixed sign: "5,00" shows as the sign, a
        // space and "5,00", with no parsing or rounding.
        holder.price.setText("\u20ba " + task.getPrice());
        holder.status.setText(task.getStatus());
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each holder caches its four text views from row_task_history, so rebinding a recycled
         * row only replaces text.
         */
        final TextView date, name, price, status;

        ViewHolder(View view) {
            super(view);
            date = view.findViewById(R.id.date);
            name = view.findViewById(R.id.name);
            price = view.findViewById(R.id.price);
            status = view.findViewById(R.id.status);
        }
    }
}
