/*
 * Builds the game entries once, in the same order as the game screen's pages. Each entry has its
 * icon from GAME_ICON at its page index, a description, a unit string and a flag, and the entries
 * built with true also take a value from GAME_VALUE_LIMIT. A row's position is passed unchanged as
 * the page index, and each return to the screen rebinds the rows.
 */
package com.lorbevel.humanbenchmark.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lorbevel.humanbenchmark.R;
import com.lorbevel.humanbenchmark.adapters.GameListAdapter;
import com.lorbevel.humanbenchmark.pojos.Game;
import com.lorbevel.humanbenchmark.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The first screen: the eight games in page order, each with its best stored score. A tap opens
 * the game screen at that game's page.
 */
public class MainActivity extends ListActivity {

    private GameListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Game> games = new ArrayList<Game>();
        // The limit indices do not follow page order: the km game uses 0, the seconds game uses 2,
        // and the cm and angle games share 1.
        games.add(new Game(Constants.GAME_NAME_ONE_KM, R.string.game_one_km,
                Constants.GAME_ICON[Constants.PAGE_1], R.string.unit_km, true, Constants.GAME_VALUE_LIMIT[0]));
        games.add(new Game(Constants.GAME_NAME_THIRTY_SEC, R.string.game_thirty_sec,
                Constants.GAME_ICON[Constants.PAGE_2], R.string.unit_sec, true, Constants.GAME_VALUE_LIMIT[2]));
        games.add(new Game(Constants.GAME_NAME_THIRTY_TAP, R.string.game_thirty_tap,
                Constants.GAME_ICON[Constants.PAGE_3], R.string.unit_sec, false));
        games.add(new Game(Constants.GAME_NAME_THIRTY_CM, R.string.game_thirty_cm,
                Constants.GAME_ICON[Constants.PAGE_4], R.string.unit_cm, true, Constants.GAME_VALUE_LIMIT[1]));
        games.add(new Game(Constants.GAME_NAME_THIRTY_ANGLE, R.string.game_thirty_angle,
                Constants.GAME_ICON[Constants.PAGE_5], R.string.unit_degree, true, Constants.GAME_VALUE_LIMIT[1]));
        games.add(new Game(Constants.GAME_NAME_REACTION_EYE, R.string.game_reaction_eye,
                Constants.GAME_ICON[Constants.PAGE_6], R.string.unit_sec, false));
        games.add(new Game(Constants.GAME_NAME_REACTION_EARS, R.string.game_reaction_ears,
                Constants.GAME_ICON[Constants.PAGE_7], R.string.unit_sec, false));
        games.add(new Game(Constants.GAME_NAME_REACTION_TOUCH, R.string.game_reaction_touch,
                Constants.GAME_ICON[Constants.PAGE_8], R.string.unit_sec, false));
        adapter = new GameListAdapter(this, R.layout.list_item_game, games, true);
        setListAdapter(adapter);
    }

    /**
     * Rows read their best score when bound, so a refresh shows the rounds played since.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // adapter is assigned in onCreate, which always runs before onResume, so it is set by this
        // point.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(this, GameActivity.class);
        // Row 1, the seconds game, opens page 1, because this list and the pager's fragment array
        // keep the same order.
        intent.putExtra(Constants.GALLERY_POSITION, position);
        startActivity(intent);
    }
}
