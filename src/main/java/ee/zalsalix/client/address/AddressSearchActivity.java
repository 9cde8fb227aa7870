/*
 * Lets the user pick a destination from Places autocomplete suggestions near the point passed in
 * the intent. Each text change queues a search on the single-thread executor. Results come back on
 * the main thread and are shown only if the field still holds the text they were made for. Picking
 * an entry queues a place-location lookup. On success the activity returns RESULT_OK with the
 * chosen place and finishes; on failure it shows a toast and stays open.
 */
package ee.zalsalix.client.address;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.maps.model.LatLng;

import ee.zalsalix.client.R;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Finds a destination with Places autocomplete around the given point. The result carries the
 * street as name, the city as address, the place's latitude and longitude and, when the user typed
 * one, the house number or entrance as customAddress.
 */
public class AddressSearchActivity extends ActionBarActivity {
  // GooglePlacesUtil blocks on the network, so its calls run here, one at a time.
  private final ExecutorService executor = Executors.newSingleThreadExecutor();

  private LatLng center;
  private ArrayAdapter<Address> adapter;
  private EditText searchView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_address_search);

    // If the extras are missing, the search centre is the point 0, 0.
    center = new LatLng(getIntent().getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longitude", 0));

    adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
    ListView addressList = (ListView) findViewById(R.id.addressList);
    addressList.setAdapter(adapter);
    addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast holds as long as GooglePlacesUtil.autocomplete fills the list with
        // GoogleAddress items.
        selectAddress((GoogleAddress) adapter.getItem(position));
      }
    });

    searchView = (EditText) findViewById(R.id.searchAddress);
    searchView.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Every edit queues a request, and the executor runs them in order. showAddresses drops
        // the answers to text that has since changed.
        search(s.toString());
      }
    });
  }

  private void search(final String input) {
    // Blank input clears the list at once without a network call. A search already queued for
    // older text is then discarded by showAddresses: the answer for "a" no longer matches the now
    // empty field.
    if (TextUtils.isEmpty(input.trim())) {
      adapter.clear();
      return;
    }
    executor.execute(new Runnable() {
      @Override
      public void run() {
        final List<Address> addresses = GooglePlacesUtil.autocomplete(input, center, AddressSearchActivity.this);
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showAddresses(input, addresses);
          }
        });
      }
    });
  }

  private void showAddresses(String input, List<Address> addresses) {
    // A newer search is on its way
    if (!input.equals(searchView.getText().toString())) {
      return;
    }
    adapter.clear();
    // null stands for a failed request and an empty list for no match. Each gets its own toast,
    // and the list stays cleared.
    if (addresses == null) {
      Toast.makeText(this, R.string.unable_to_read_places, Toast.LENGTH_SHORT).show();
    } else if (addresses.isEmpty()) {
      Toast.makeText(this, R.string.no_matching_places, Toast.LENGTH_SHORT).show();
    } else {
      adapter.addAll(addresses);
    }
  }

  private void selectAddress(final GoogleAddress address) {
    // The field is read now on the main thread, because the task below runs on the executor thread
    // and must not touch views.
    final String addressNo = ((EditText) findViewById(R.id.addressNo)).getText().toString().trim();
    executor.execute(new Runnable() {
      @Override
      public void run() {
        final LatLng location = GooglePlacesUtil.getPlaceLocation(address.getPlaceId(), AddressSearchActivity.this);
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Without a location nothing is returned and the screen stays open, so the user can
            // pick another entry.
            if (location == null) {
              Toast.makeText(AddressSearchActivity.this, R.string.unable_to_get_place_location, Toast.LENGTH_SHORT).show();
              return;
            }
            Intent data = new Intent();
            data.putExtra("name", address.getName());
            data.putExtra("address", address.getAddress());
            data.putExtra("latitude", location.lat);
            data.putExtra("longitude", location.lng);
            if (!addressNo.isEmpty()) {
              data.putExtra("customAddress", new CustomAddress(addressNo));
            }
            setResult(RESULT_OK, data);
            finish();
          }
        });
      }
    });
  }

  @Override
  protected void onDestroy() {
    // shutdownNow drops any queued lookups and interrupts the one that is running.
    executor.shutdownNow();
    super.onDestroy();
  }
}
