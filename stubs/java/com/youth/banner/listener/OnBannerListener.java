// Stand-in for Youth Banner's OnBannerListener (com.youth.banner): told which page was clicked.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
