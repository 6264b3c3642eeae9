/*
 * Feeds a list of AppInfo into a list view, one row per app built from the app_item layout. A row
 * view is inflated only when none can be reused. Its ViewHolder is stored in the view's tag, so
 * later reuse skips the findViewById lookups and only rebinds the icon, label and package name.
 */
package apk.extractor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvelio.apkextractor.R;

import java.util.List;

public class AppListAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public List<AppInfo> apps;

    public AppListAdapter(Context context, List<AppInfo> apps) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.apps = apps;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks getView for no rows.
        return apps != null ? apps.size() : 0;
    }

    @Override
    public Object getItem(int location) {
        return apps != null ? apps.get(location) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A recycled view without a tag is inflated afresh because it has no holder to reuse.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.app_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AppInfo appInfo = (AppInfo) getItem(position);
        holder.icon.setImageDrawable(appInfo.getIcon());
        holder.label.setText(appInfo.getLabel());
        holder.packageName.setText(appInfo.getPackageName());

        return convertView;
    }

    public class ViewHolder {
        public ImageView icon;
        public TextView label, packageName;

        public ViewHolder(View convertView) {
            icon = convertView.findViewById(R.id.ImageView_AppIcon);

            label = convertView.findViewById(R.id.TextView_AppName);
            // Fake bold is set once, when the holder is built, and it stays on the view through
            // every reuse.
            label.getPaint().setFakeBoldText(true);

            packageName = convertView.findViewById(R.id.TextView_PackageName);
        }
    }
}
