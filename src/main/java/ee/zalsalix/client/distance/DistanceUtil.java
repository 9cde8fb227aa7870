package ee.zalsalix.client.distance;

import android.content.Context;
import android.util.Log;

import com.google.maps.DistanceMatrixApi;
import com.google.maps.GeoApiContext;
import com.google.maps.model.Distance;
import com.google.maps.model.DistanceMatrix;
import com.google.maps.model.DistanceMatrixElement;
import com.google.maps.model.DistanceMatrixElementStatus;
import com.google.maps.model.LatLng;
import com.google.maps.model.TravelMode;

import ee.zalsalix.client.R;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class DistanceUtil {

  /**
   * The driving distance from the Distance Matrix API, or null when the route can't be measured.
   * Blocks the caller until the answer comes; the request itself runs on a worker thread, as a
   * device refuses network on the main thread.
   */
  public static Distance getDistance(final LatLng start, final LatLng end, Context context) {
    final GeoApiContext geoApiContext = new GeoApiContext.Builder()
            .apiKey(context.getString(R.string.google_maps_key))
            .baseUrlOverride(context.getString(R.string.google_maps_api_url))
            .build();
    FutureTask<Distance> task = new FutureTask<>(new Callable<Distance>() {
      @Override
      public Distance call() throws Exception {
        DistanceMatrix matrix = DistanceMatrixApi.newRequest(geoApiContext)
                .origins(start)
                .destinations(end)
                .mode(TravelMode.DRIVING)
                .await();
        DistanceMatrixElement element = matrix.rows[0].elements[0];
        return element.status == DistanceMatrixElementStatus.OK ? element.distance : null;
      }
    });
    new Thread(task).start();
    try {
      return task.get();
    } catch (Exception e) {
      Log.e(DistanceUtil.class.getSimpleName(), "Cannot measure the distance", e);
      return null;
    } finally {
      geoApiContext.shutdown();
    }
  }
}
