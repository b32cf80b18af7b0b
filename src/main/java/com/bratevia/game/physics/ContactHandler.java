/*
 * Handles a new contact between two bodies that both carry BodyData: it marks both as contacted
 * and stores each one's id as the other's partner, so PhysicsWorld.step can report the contact
 * after the world step. If either body is already marked, the contact is ignored, so a body keeps
 * its first partner until step resets the flag, and step does that only for contact-tracked
 * bodies. End, pre-solve and post-solve events do nothing.
 */
package com.bratevia.game.physics;

import android.util.Log;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;

final class ContactHandler implements ContactListener
{
    @Override
    public final void beginContact(Contact contact)
    {
        if (contact.getFixtureA().getBody().getUserData() != null)
        {
            if (contact.getFixtureA().getBody().getUserData() == null || ((BodyData) contact.getFixtureA().getBody().getUserData()).contacted)
            {
                return;
            }
            if (contact.getFixtureB().getBody().getUserData() != null)
            {
                if (contact.getFixtureB().getBody().getUserData() == null || ((BodyData) contact.getFixtureB().getBody().getUserData()).contacted)
                {
                    return;
                }
                BodyData dataA = (BodyData) contact.getFixtureA().getBody().getUserData();
                BodyData dataB = (BodyData) contact.getFixtureB().getBody().getUserData();
                dataA.contacted = true;
                dataA.partner = dataB.id;
                dataB.contacted = true;
                dataB.partner = dataA.id;
                Log.d("dddd", "eeee " + dataA.id);
            }
        }
    }

    @Override
    public final void endContact(Contact contact)
    {
    }

    @Override
    public final void preSolve(Contact contact, Manifold oldManifold)
    {
    }

    @Override
    public final void postSolve(Contact contact, ContactImpulse impulse)
    {
    }
}
