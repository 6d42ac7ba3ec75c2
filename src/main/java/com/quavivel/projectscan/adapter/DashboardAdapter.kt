/*
 * Adapts the shared dashboardItemList to a RecyclerView grid. Each holder gets one inflated
 * ItemDashboardBinding, and each bind passes the row, its item and its position to the host's
 * onBind callback.
 */
package com.quavivel.projectscan.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavivel.projectscan.DashboardItem
import com.quavivel.projectscan.dashboardItemList
import com.quavivel.projectscan.databinding.ItemDashboardBinding

/**
 * Grid of dashboardItemList. onBind runs before the row shows the item, so it may relabel it.
 */
class DashboardAdapter(
    private val onBind: (ItemDashboardBinding, DashboardItem, Int) -> Unit
) : RecyclerView.Adapter<DashboardAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemDashboardBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemDashboardBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dashboardItemList[position]
        /**
         * Icon and title are read from item only after onBind returns, so edits it makes to that
         * item reach this row. A change made only to the binding's title would be overwritten on
         * the next line.
         */
        onBind(holder.binding, item, position)
        holder.binding.icon.setImageResource(item.icon)
        holder.binding.title.text = item.title
    }

    /**
     * The count is read from the list on every call, so the grid follows the list's current size.
     */
    override fun getItemCount() = dashboardItemList.size
}
