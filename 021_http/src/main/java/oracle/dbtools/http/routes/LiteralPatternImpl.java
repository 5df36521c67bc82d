/*
 * Route pattern over a fixed token list, where modify seeds a new builder with those tokens.
 */
package oracle.dbtools.http.routes;

import oracle.dbtools.common.util.TailedIterable;

public class LiteralPatternImpl extends PathTokenPattern implements RoutePattern {

    LiteralPatternImpl(TailedIterable<PathToken> tokens) {
        super(tokens);
    }

    @Override
    public Builder modify() {
        return new RoutePatternBuilder(tokens());
    }

}
