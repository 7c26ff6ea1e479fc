/*
 * Connects HelpFragment's two TextView fields to the views in its layout and routes taps on the
 * video-size label to setVideoSize; unbind clears both fields again.
 */
package cn.com.telnoto.hephone.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.com.telnoto.hephone.R;

public class HelpFragment$$ViewBinder<T extends HelpFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_help_version_code, "field 'versionCode'");
    target.versionCode = finder.castView(view, R.id.fragment_help_version_code, "field 'versionCode'");
    view = finder.findRequiredView(source, R.id.fragment_help_video_size, "field 'videoSize' and method 'setVideoSize'");
    target.videoSize = finder.castView(view, R.id.fragment_help_video_size, "field 'videoSize'");
    // The debouncing listener ignores taps that arrive in quick succession after the first, which
    // keeps a double tap from opening two resolution dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setVideoSize();
      }
    });
  }

  @Override public void unbind(T target) {
    target.versionCode = null;
    target.videoSize = null;
  }
}
