/*
 * Hosts one of three fragments chosen by the integer extra EXTRA_KEY_FRAGMENT: 0 for backup, 1 for
 * APK install and any other value for moving apps, and sets a matching title. On a fresh start it
 * adds the chosen fragment to the container. On recreation the fragment manager's restored
 * fragment is kept, and only a fragment tagged "backupdialog" is removed. A storage tree URI
 * returned to onActivityResult is granted persistable access and saved in preferences under
 * SD_URI.
 */
package com.gn.codebase.appmanager.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.lorrabex.gate.AdGate;
import com.gn.codebase.activity.ToolbarActivity;
import com.gn.codebase.appmanager.R;
import com.gn.codebase.appmanager.fragment.ApkInstallFragment;
import com.gn.codebase.appmanager.fragment.AppBackupFragment;
import com.gn.codebase.appmanager.fragment.AppMoveFragment;
import com.gn.codebase.base.ServiceRegistry;

import support.automain.AutoMainBuilder;

public class ContainerActivity extends ToolbarActivity
{
   @Override
   protected void onDestroy()
   {
      super.onDestroy();
      AutoMainBuilder.hideMain(this);
   }


   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      AdGate.loadAndShow("loadAndShow_second_activity", this);
      // A missing extra gives 0, so the backup fragment is the default.
      int fragmentId = getIntent().getIntExtra("EXTRA_KEY_FRAGMENT", 0);
      // Only a fresh start adds a fragment; after recreation the fragment manager restores the
      // earlier one, and adding here would put a second copy in the container.
      if (savedInstanceState == null)
      {
         Fragment fragment = fragmentId == 0 ? AppBackupFragment.newInstance() : fragmentId == 1 ? ApkInstallFragment.newInstance() : AppMoveFragment.newInstance();
         getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
      }
      else
      {
         // A restored backup dialog is removed rather than shown again.
         Fragment fragment = getSupportFragmentManager().findFragmentByTag("backupdialog");
         if (fragment != null)
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
      }
      // The title uses the same 0, 1, other mapping as the fragment choice, so the two must be
      // changed together.
      setTitle(fragmentId == 0 ? R.string.activity_title_back_up : fragmentId == 1 ? R.string.activity_title_install :
        R.string.activity_title_move);
   }


   @Override
   protected void onStop()
   {
      super.onStop();
      AutoMainBuilder.hideMain(this);
   }


   @Override
   public void onBackPressed()
   {
      // The call after finish replaces the default exit animation with a scale-in and a
      // slide-right exit.
      finish();
      overridePendingTransition(R.anim.scale_in, R.anim.slide_right_out);
   }


   @Override
   @TargetApi(Build.VERSION_CODES.LOLLIPOP)
   public void onActivityResult(int requestCode, int resultCode, Intent resultData)
   {
      // Every result lands here whatever the requestCode. On RESULT_OK the returned tree URI gets
      // persistable read and write permission, so access outlasts this process, and its string
      // form is saved under SD_URI. Any other result only shows a toast.
      if (resultCode == RESULT_OK)
      {
         Uri treeUri = resultData.getData();
         getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
         ServiceRegistry.instance.getPreferences().putString("SD_URI", treeUri.toString());
      }
      else
         Toast.makeText(this, R.string.permission_required, Toast.LENGTH_SHORT).show();
   }
}
