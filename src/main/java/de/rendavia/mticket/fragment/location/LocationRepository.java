package de.rendavia.mticket.fragment.location;

import de.rendavia.mticket.model.location.BaseLocation;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Each method follows the Kotlin suspend calling form: the result arrives through the
 * Continuation, and the Object return may be a suspension marker.
 */
public interface LocationRepository {

    Object loadBaseLocations(Continuation<? super List<? extends BaseLocation>> continuation);

    Object addLocations(List<? extends BaseLocation> list, Continuation<? super Unit> continuation);

    Object removeLocation(BaseLocation baseLocation, Continuation<? super Unit> continuation);
}
