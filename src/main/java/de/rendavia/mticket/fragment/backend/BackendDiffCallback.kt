/*
 * Tells DiffUtil how to match backends between list updates: reference identity decides whether
 * two entries are the same item, and equals decides whether its row needs rebinding.
 */
package de.rendavia.mticket.fragment.backend

import android.annotation.SuppressLint

import androidx.recyclerview.widget.DiffUtil

import de.rendavia.mticket.backend.structure.Backend

/**
 * Compares two [Backend] objects for equality.
 *
 */
class BackendDiffCallback : DiffUtil.ItemCallback<Backend>() {
    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: Backend, newItem: Backend): Boolean {
        return oldItem == newItem
    }

    override fun areItemsTheSame(oldItem: Backend, newItem: Backend): Boolean {
        return oldItem === newItem
    }
}
