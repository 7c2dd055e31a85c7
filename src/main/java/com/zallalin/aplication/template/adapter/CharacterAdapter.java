/*
 * Binds the shared person list to carousel cards and acts on taps. A successful purchase changes
 * the caller's own list, because the adapter keeps the same reference. The purchase is stored
 * under "Person" plus the 1-based card number, the same number later handed to
 * PlayerProfile.setPersonId. The adapter then calls back into MainActivity so its coin label is
 * updated or its collect popup is shown.
 */
package com.zallalin.aplication.template.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Hit.Me.R;
import com.zallalin.aplication.template.activity.GameActivity;
import com.zallalin.aplication.template.activity.MainActivity;
import com.zallalin.aplication.template.customComponents.AutoScaleTextView;
import com.zallalin.aplication.template.helpers.PlayerProfile;
import com.zallalin.aplication.template.helpers.SoundManager;
import com.zallalin.aplication.template.model.CharacterItem;
import com.zallalin.aplication.template.storage.ConfigCache;
import com.zallalin.aplication.template.storage.PrefsManager;

import java.util.ArrayList;

/**
 * Carousel cards: a tap on an unlocked person starts the game with it, a tap on a locked one buys
 * it when the coins suffice and opens the collect popup when they don't.
 */
public class CharacterAdapter extends RecyclerView.Adapter<CharacterAdapter.CardHolder> {

    private final Context context;
    /**
     * Held by reference, not copied. Position i is person number i + 1.
     */
    private final ArrayList<CharacterItem> persons;

    public CharacterAdapter(Context context, ArrayList<CharacterItem> persons) {
        this.context = context;
        this.persons = persons;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(context).inflate(R.layout.item_character, parent, false));
    }

    @Override
    public void onBindViewHolder(final CardHolder holder, int position) {
        CharacterItem person = persons.get(position);
        // getIdentifier turns the drawable name into a resource id and gives 0 for a name it
        // doesn't find.
        holder.icon.setImageResource(context.getResources().getIdentifier(person.getPicturePath(), "drawable", context.getPackageName()));
        holder.price.setTypeface(ConfigCache.getInstance().getTypeface());
        holder.price.setText(String.valueOf(person.getPrice()));
        // INVISIBLE rather than GONE keeps the card's layout the same whether the person is locked
        // or not.
        holder.price.setVisibility(person.isUnlocked() ? View.INVISIBLE : View.VISIBLE);
        holder.lock.setVisibility(person.isUnlocked() ? View.INVISIBLE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not captured at bind time, so it
                // stays correct after items move or are rebound.
                onCardTapped(holder.getAdapterPosition());
            }
        });
    }

    private void onCardTapped(int position) {
        CharacterItem person = persons.get(position);
        if (person.isUnlocked()) {
            // Person ids start at 1, so card 0 plays person 1.
            PlayerProfile.getInstance().setPersonId(position + 1);
            context.startActivity(new Intent(context, GameActivity.class));
        } else if (PlayerProfile.getInstance().loadCoins(context) >= person.getPrice()) {
            PlayerProfile.getInstance().spendCoins(context, person.getPrice());
            // Card 1 is stored as "Person2". Persisting it lets the unlock survive a restart of
            // the home screen.
            PrefsManager.getInstance(context).putBoolean("Person" + (position + 1), true);
            SoundManager.getInstance(context).playSounds(R.raw.purchase);
            // The in-memory item is updated as well, and only this card is rebound, which hides
            // its lock and price.
            person.setUnlocked(true);
            notifyItemChanged(position);
            ((MainActivity) context).refreshCoins();
        } else {
            ((MainActivity) context).showCollectPopup();
        }
    }

    @Override
    public int getItemCount() {
        return persons.size();
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final ImageView icon, lock;
        final AutoScaleTextView price;

        CardHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.imgPerson);
            lock = view.findViewById(R.id.imgLock);
            price = view.findViewById(R.id.txtPrice);
        }
    }
}
