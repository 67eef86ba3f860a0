package xixo;

/**
 * Stand-in for the optional XiXo best-price SDK's dashboard parameter type, which is not part of
 * this build (the SDK stays absent). TickeosLibrary and XiXoAccessor only pass it on; the inert
 * XiXoAccessor ignores it.
 */
public class XiXoDashboardParams {
}
