/*
 * Shows the items of a classic list Adapter in a RecyclerView by passing item count and view types
 * straight through to it. A new holder gets its view from the wrapped adapter's getView with no
 * view to reuse. Binding calls getView again with the holder's existing view. The parent from the
 * latest onCreateViewHolder call is kept and reused during binding.
 */
package de.brilaro.adapter_tools;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewAdapter<ItemType> extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>
{
  protected Adapter mAdapter;
  protected ViewGroup mParentView;

  public RecyclerViewAdapter(Adapter adapter)
  {
    this.mAdapter = adapter;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    mParentView = parent;

    int count = mAdapter.getCount();

    // create the view from the first adapter position that has the requested view type
    for(int i = 0; i < count; i++)
    {
      // For example, with view types 0, 1, 0 and a requested type 1, the view is built from
      // position 1.
      if(viewType == mAdapter.getItemViewType(i))
      {
        return new ViewHolder(mAdapter.getView(i, null, parent));
      }
    }

    return null;
  }

  @Override
  public void onBindViewHolder(RecyclerViewAdapter.ViewHolder holder, int position)
  {
    // The view getView returns is ignored, so only changes made inside holder.itemView appear on
    // screen.
    this.mAdapter.getView(position, holder.itemView, this.mParentView);
  }

  @Override
  public int getItemCount()
  {
    return this.mAdapter.getCount();
  }

  @Override
  public int getItemViewType(int position)
  {
    return this.mAdapter.getItemViewType(position);
  }

  protected static class ViewHolder extends RecyclerView.ViewHolder
  {

    public ViewHolder(View itemView)
    {
      super(itemView);
    }

  }
}
