/*
 * Shows a random dictionary word and its formatted definition on the home-screen widget. For each
 * widget instance, onUpdate picks a random id, asks RealmModel for that word through a callback
 * that fills the RemoteViews, wires the refresh button to send a new update broadcast, wires the
 * title to open DictionaryActivity, then pushes the views.
 */
package com.ab.dictionaries.views;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;
import android.widget.RemoteViews;

import com.ab.dictionaries.DictionariesApp;
import com.ab.dictionaries.DictionaryActivity;
import com.ab.dictionaries.R;
import com.ab.dictionaries.fragments.WordFragment;
import com.ab.dictionaries.objects.WordItem;
import com.ab.dictionaries.utils.Callback;
import com.ab.dictionaries.utils.L;
import com.ab.dictionaries.utils.RealmModel;

import java.util.Random;

public class MyWidgetProvider extends AppWidgetProvider {
    /**
     * Reassigned from the private "dictionary_prefs" store on every onUpdate call.
     */
    public static  SharedPreferences mPrefs;
    /**
     * Last word delivered by the callback, read when building the title's intent.
     */
    WordItem wordItemCur = null;

    private static final String ACTION_CLICK = "ACTION_CLICK";


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {


        mPrefs = context.getSharedPreferences("dictionary_prefs", Context.MODE_PRIVATE);



        ComponentName thisWidget = new ComponentName(context, MyWidgetProvider.class);

        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {

            // nextInt(n + 1) gives 0..n and the +1 shifts it, so with a value of 100 the id falls
            // in 1..101.
            int wordId= new Random().nextInt(Integer.valueOf(DictionariesApp.langs[3])+1)+1;
            final RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout);

            RealmModel.Companion.with((Application) context.getApplicationContext()).widgetWord(wordId, new Callback<WordItem>() {
                @Override
                public void onResult(WordItem item) {
                    // On a null item the layout keeps its previous or default text.
                    if(item!=null) {
                        remoteViews.setTextViewText(R.id.word, item.getAccent_word());
                        // API 24 and up take the flags overload of Html.fromHtml.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            remoteViews.setTextViewText(R.id.desc, Html.fromHtml(WordFragment.Companion.formatStr(item.getId(), item.getDefinition()), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            remoteViews.setTextViewText(R.id.desc, Html.fromHtml(WordFragment.Companion.formatStr(item.getId(), item.getDefinition())));
                        }
                        wordItemCur = item;
                    }
                }
            });


            // Refresh button re-broadcasts an update for the widgets
            Intent widgetIntent = new Intent(context, MyWidgetProvider.class);
            widgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // Carries the ids passed to this call, not allWidgetIds, so a click refreshes exactly
            // those widgets.
            widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            // Same request code and FLAG_UPDATE_CURRENT, so every pass reuses one PendingIntent
            // and replaces its extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                                            widgetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.refresh, pendingIntent);


            Intent mainIntent = new Intent(context, DictionaryActivity.class);
            mainIntent.setAction("widget");
            // The word extra is added only if a callback has already set wordItemCur by this
            // point.
            if(wordItemCur!=null) {
                mainIntent.putExtra("word", wordItemCur.getAccent_word());
                L.log("MyWidgetProvider", "WidgetExample "+wordItemCur.getAccent_word());
            }
            // Request code 1 keeps this PendingIntent apart from the refresh one.
            PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 1, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.title, mainPendingIntent);

            // Text set by the callback reaches the widget only if it ran before this call.
            appWidgetManager.updateAppWidget(widgetId, remoteViews);

        }
    }

}
