/*
 * On click, opens the SDK about page in WebActivity, passing its address in the UrlToOpen extra
 * and starting the activity from the owning fragment.
 */
package com.pelvalia.player.overlay;

import android.content.Intent;
import android.view.View;

import com.pelvalia.WebActivity;

class AboutClickListener implements View.OnClickListener
{
  AboutClickListener(BaseLayerFragment owner)
  {
    this.owner = owner;
  }

  @Override
  public void onClick(View v)
  {
    Intent intent = new Intent(owner.getActivity(), WebActivity.class);
    intent.putExtra("UrlToOpen", "http://www.sdkinfo.example/about/about-sdk");
    owner.startActivity(intent);
  }

  final BaseLayerFragment owner;
}
