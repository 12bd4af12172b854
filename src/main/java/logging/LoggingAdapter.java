/*
 * Binds each entry of a log list that the caller owns to a row inflated from logging_f_item,
 * filling three text views with the entry's subject, time and content. The constructor keeps a
 * reference to the caller's list, not a copy, so the caller refills that list in place and then
 * calls notifyChanged. getItemCount reads the list's size on every call, so a row count is current
 * only once notifyChanged has run.
 */
package logging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aldedex.cloud.R;
import com.aldedex.entity.AppLogEntity;

import java.util.List;

/**
 * Rows of the app log list: subject, time and content of each log. The list is the caller's own,
 * refilled in place before notifyChanged.
 */
public class LoggingAdapter extends RecyclerView.Adapter<LoggingAdapter.ViewHolder> {
    private final LayoutInflater inflater;
    /**
     * Read directly by getItemCount and onBindViewHolder, so any change the caller makes reaches
     * the screen only after notifyChanged.
     */
    private final List<AppLogEntity.DataDTO> logList;

    public LoggingAdapter(Context context, List<AppLogEntity.DataDTO> logList) {
        this.inflater = LayoutInflater.from(context);
        this.logList = logList;
    }

    public void notifyChanged() {
        // Redraws every row, because the adapter is not told which entries changed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is passed
        // only so the layout's parameters are resolved against it.
        return new ViewHolder(inflater.inflate(R.layout.logging_f_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AppLogEntity.DataDTO log = logList.get(position);
        holder.title.setText(log.getLog_subject());
        holder.time.setText(log.getDtime());
        // The server text carries a literal backslash-n for each line break.
        holder.content.setText(log.getContent().replace("\\n", "\n"));
    }

    @Override
    public int getItemCount() {
        return logList.size();
    }

    /**
     * Looks up the three views once per row, so binding a reused row does no further view
     * searches.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, time, content;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
            time = view.findViewById(R.id.tv_time);
            content = view.findViewById(R.id.tv_content);
        }
    }
}
