/*
 * Binds the user's own posted tasks to row_my_task rows and makes each row tappable. The click
 * listener is set anew on every bind. A recycled row therefore opens the task now at that
 * position, by starting vgorevdetay with the task's id in the "tid" extra.
 */
package lib.shared.core.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alritix.app.helper.model.Task;
import com.alritix.app.mobile.R;
import com.alritix.app.mobile.vgorevdetay;

import java.util.List;

/**
 * Rows of the tasks the user posted: name, price, status and progress. A tap opens the task's
 * daily progress in vgorevdetay.
 */
public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.ViewHolder> {
    private final Context context;
    private final List<Task> tasks;

    public TaskAdapter(Context context, List<Task> tasks) {
        this.context = context;
        this.tasks = tasks;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_my_task, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Task task = tasks.get(position);
        holder.name.setText(task.getName());
        holder.price.setText("\u20ba " + task.getPrice());
        holder.status.setText(task.getStatus());
        // Uses current rather than tempCount, so current "4" and total "20" show "4/20".
        holder.count.setText(task.getCurrent() + "/" + task.getTotal());
        // The lambda captures this bind's task. That is why the listener is replaced on each bind
        // rather than set once in the holder.
        holder.itemView.setOnClickListener(view ->
                context.startActivity(new Intent(context, vgorevdetay.class).putExtra("tid", task.getId())));
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, price, status, count;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            price = view.findViewById(R.id.price);
            status = view.findViewById(R.id.status);
            count = view.findViewById(R.id.count);
        }
    }
}
