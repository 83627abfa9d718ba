/*
 * Builds a grid of the screens that getActivityClasses lists. setContentLayout, which
 * AndromoActivity.onCreate calls, inflates recycler_main and gives the RecyclerView a
 * ColumnGridLayoutManager and an EntryAdapter over the class names. The adapter turns each name
 * into a ComponentName under the app package, reads the label and icon of its manifest entry
 * through PackageManager, and binds a click that starts that component.
 */
package com.wellazo.readbodylanguage;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * A screen that shows the configured screens as a grid, each with the title and icon of its
 * manifest entry. Tapping an entry starts that screen.
 */
public abstract class AndromoRecyclerActivity extends AndromoActivity {

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.recycler_main);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // span_count is a resource integer, so each configuration can request its own column
        // count.
        recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, getResources().getInteger(R.integer.span_count)));
        // The array is read once, when the layout is set, and the adapter keeps it.
        recyclerView.setAdapter(new EntryAdapter(getActivityClasses()));
    }

    /**
     * Keeps the icon and title views of one recycler_item, so binding does not search the view
     * tree each time.
     */
    private static final class EntryHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        EntryHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
        }
    }

    private final class EntryAdapter extends RecyclerView.Adapter<EntryHolder> {
        private final String[] classes;

        EntryAdapter(String[] classes) {
            this.classes = classes;
        }

        @Override
        public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EntryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item, parent, false));
        }

        @Override
        public void onBindViewHolder(EntryHolder holder, int position) {
            // Names are relative to the package; for example, "Html111730" becomes
            // "com.wellazo.readbodylanguage.Html111730".
            final ComponentName component = new ComponentName(AndromoRecyclerActivity.this, getPackageName() + "." + classes[position]);
            PackageManager packageManager = getPackageManager();
            try {
                // Flags 0 are enough because only the label and icon are read. A class with no
                // manifest entry throws NameNotFoundException, which is caught below.
                ActivityInfo info = packageManager.getActivityInfo(component, 0);
                holder.title.setText(info.loadLabel(packageManager));
                // getIconResource gives the activity's own icon, or the application's icon when
                // the activity sets none. Glide loads that resource id into the view
                // asynchronously.
                Glide.with(AndromoRecyclerActivity.this).load(info.getIconResource()).into(holder.icon);
            } catch (PackageManager.NameNotFoundException e) {
                // With no manifest entry, the relative class name is shown as the title and no
                // icon is loaded.
                holder.title.setText(classes[position]);
            }
            // A new listener is set on every bind and replaces the one from the holder's previous
            // position, so a recycled row always starts the component it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent().setComponent(component));
                }
            });
        }

        @Override
        public int getItemCount() {
            // One row per configured class; an empty array gives an empty grid.
            return classes.length;
        }
    }
}
