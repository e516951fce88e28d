/*
 * Hook that registers a NativeContainer's views for interaction, receiving the container, a
 * ViewGroup, an ImageView and another View.
 */
package com.zalnelia.bluestack.listener;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalnelia.bluestack.views.NativeContainer;

public interface NativeObjectListener {
    void registerViewForInteraction(NativeContainer nativeContainer, ViewGroup viewGroup, ImageView imageView, View view);
}
